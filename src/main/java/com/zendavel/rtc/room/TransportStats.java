package com.zendavel.rtc.room;

/**
 * Bitrates and loss rates of one connection, as computed by TransportStatsData from two
 * successive stats reports. Bitrates are in bits per second.
 */
public class TransportStats {
    /**
     * The parsed stats report these figures came with; null when it could not be parsed.
     */
    public StatsReport statsReport;

    public long currentInboundBitrate;
    public long currentOutboundBitrate;
    public long averageInboundBitrate;
    public long averageOutboundBitrate;

    /**
     * WebRTC's estimate for the selected candidate pair, or -1 when it gave none.
     */
    public double availableOutgoingBitrate;
    public double averageOutgoingBitrate;

    /**
     * Candidate type and network type of the selected pair's ends, such as "host/wifi".
     */
    public String localType;
    public String remoteType;

    /**
     * Received video packets lost, and sent video packets retransmitted, as fractions.
     */
    public float packetsLostRate;
    public float packetsRetransmittedRate;
}
