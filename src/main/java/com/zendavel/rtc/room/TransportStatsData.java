/*
 * Turns a standard WebRTC `RTCStatsReport` into a `TransportStats` snapshot. It gives current and
 * average inbound/outbound bitrates in bits per second, the available outgoing bitrate and its
 * running average, local and remote candidate types, and packet loss and retransmission rates for
 * video. Byte totals, the time of the previous call, the time of the first call and the bitrate
 * sum and count persist across calls. Packet counters are reset and re-summed every call. Call it
 * repeatedly on one instance; the first call has no earlier sample, so it reports raw bit deltas
 * instead of rates.
 */
package com.zendavel.rtc.room;

import java.util.Map;

import org.webrtc.MediaStreamTrack;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;

public class TransportStatsData {
    private static final RtcLogger logger = RtcLogger.getInstance(TransportStatsData.class);
    /**
     * Time of the first `update` call in epoch milliseconds; zero until that call finishes.
     */
    private long averageStartTime;
    /**
     * The count and sum below feed the running average of every parsable available outgoing
     * bitrate seen across calls.
     */
    private int availableOutgoingBitrateCount;
    private long packetsReceived;
    private long packetsLost;
    private long packetsSent;
    private long retransmittedPacketsSent;
    private long bytesReceived;
    private long bytesSent;
    /**
     * Time of the previous `update` call, used as the interval start for current bitrates.
     */
    private long lastUpdateTime;
    private double sumAvailableOutgoingBitrate;

    /**
     * Formats a candidate as "candidateType/networkType", or the candidate type alone when no
     * network type is present; returns null for a missing candidate.
     */
    private String describeCandidate(RTCStats candidate) {
        if (candidate == null) {
            return null;
        }
        Map<String, Object> members = candidate.getMembers();
        Object candidateType = members.get("candidateType");
        Object networkType = members.get("networkType");
        if (networkType != null) {
            return candidateType + "/" + networkType;
        }
        return String.valueOf(candidateType);
    }

    public TransportStats update(RTCStatsReport report, StatsReport statsReport) {
        long currentTimeMillis = System.currentTimeMillis();
        TransportStats transportStats = new TransportStats();
        transportStats.statsReport = statsReport;
        // Packet counters restart at zero so they hold only this report's video totals, summed
        // over all inbound or outbound RTP entries.
        this.packetsReceived = 0;
        this.packetsLost = 0;
        this.packetsSent = 0;
        this.retransmittedPacketsSent = 0;
        try {
            for (RTCStats rtcStats : report.getStatsMap().values()) {
                Map<String, Object> members = rtcStats.getMembers();
                if ("transport".equals(rtcStats.getType())) {
                    // Previous byte totals are kept so the current bitrate is the change since the
                    // last call.
                    long previousBytesSent = this.bytesSent;
                    long previousBytesReceived = this.bytesReceived;
                    try {
                        // A missing member becomes the string "null", which fails to parse and
                        // leaves the earlier total in place. If only the second parse fails, bytes
                        // sent are still updated.
                        this.bytesSent = Long.parseLong(String.valueOf(members.get("bytesSent")));
                        this.bytesReceived = Long.parseLong(String.valueOf(members.get("bytesReceived")));
                    } catch (NumberFormatException unused) {
                    }
                    long lastUpdate = this.lastUpdateTime;
                    // On the first call there is no interval, so the raw byte delta times 8 is
                    // reported. If no time has passed since the last call, the current bitrates
                    // stay at their defaults.
                    if (lastUpdate <= 0) {
                        transportStats.currentInboundBitrate = (this.bytesReceived - previousBytesReceived) << 3;
                        transportStats.currentOutboundBitrate = (this.bytesSent - previousBytesSent) << 3;
                    } else if (currentTimeMillis - lastUpdate > 0) {
                        // Bits per second from the change in bytes over the elapsed milliseconds.
                        // Example: bytes received rising from 100000 to 225000 over 1000 ms gives
                        // 125000 times 8 times 1000 divided by 1000, which is 1000000.
                        transportStats.currentInboundBitrate = (((this.bytesReceived - previousBytesReceived) << 3) * 1000) / (currentTimeMillis - lastUpdate);
                        transportStats.currentOutboundBitrate = (((this.bytesSent - previousBytesSent) << 3) * 1000) / (currentTimeMillis - lastUpdate);
                    }
                    long startTime = this.averageStartTime;
                    // Before the start time is recorded, the average equals the current value just
                    // computed.
                    if (startTime <= 0) {
                        transportStats.averageInboundBitrate = transportStats.currentInboundBitrate;
                        transportStats.averageOutboundBitrate = transportStats.currentOutboundBitrate;
                    } else if (currentTimeMillis - startTime > 0) {
                        // Average since the first call from the full byte totals. Example: 1500000
                        // bytes received over 60000 ms gives 1500000 times 8 times 1000 divided by
                        // 60000, which is 200000.
                        transportStats.averageInboundBitrate = ((this.bytesReceived << 3) * 1000) / (currentTimeMillis - startTime);
                        transportStats.averageOutboundBitrate = ((this.bytesSent << 3) * 1000) / (currentTimeMillis - startTime);
                    }
                    // Stays -1 when the selected pair's value is missing or unparsable, and is
                    // then reported as -1 while the running average is left unchanged.
                    double availableBitrate = -1.0d;
                    // The transport entry names its selected candidate pair, whose candidate ids
                    // in turn locate the local and remote candidate entries in the same report.
                    RTCStats selectedPair = (RTCStats) report.getStatsMap().get(String.valueOf(members.get("selectedCandidatePairId")));
                    if (selectedPair != null) {
                        Map<String, Object> pairMembers = selectedPair.getMembers();
                        try {
                            availableBitrate = Double.parseDouble(String.valueOf(pairMembers.get("availableOutgoingBitrate")));
                        } catch (NumberFormatException unused) {
                        }
                        RTCStats localCandidate = (RTCStats) report.getStatsMap().get(String.valueOf(pairMembers.get("localCandidateId")));
                        RTCStats remoteCandidate = (RTCStats) report.getStatsMap().get(String.valueOf(pairMembers.get("remoteCandidateId")));
                        // The running average only counts calls where a selected pair gave a parsable value.
                        if (availableBitrate >= 0) {
                            this.availableOutgoingBitrateCount++;
                            this.sumAvailableOutgoingBitrate += availableBitrate;
                            transportStats.averageOutgoingBitrate = this.sumAvailableOutgoingBitrate / ((double) this.availableOutgoingBitrateCount);
                        }
                        transportStats.availableOutgoingBitrate = availableBitrate;
                        transportStats.localType = describeCandidate(localCandidate);
                        transportStats.remoteType = describeCandidate(remoteCandidate);
                    }
                } else if ("inbound-rtp".equals(rtcStats.getType())) {
                    // Only video inbound entries count toward the received and lost packet totals;
                    // audio is ignored.
                    if (MediaStreamTrack.VIDEO_TRACK_KIND.equals(members.get("mediaType"))) {
                        try {
                            this.packetsReceived += Long.parseLong(String.valueOf(members.get("packetsReceived")));
                        } catch (NumberFormatException unused) {
                        }
                        try {
                            this.packetsLost += Long.parseLong(String.valueOf(members.get("packetsLost")));
                        } catch (NumberFormatException unused) {
                        }
                    }
                } else if ("outbound-rtp".equals(rtcStats.getType()) && MediaStreamTrack.VIDEO_TRACK_KIND.equals(members.get("mediaType"))) {
                    try {
                        this.packetsSent += Long.parseLong(String.valueOf(members.get("packetsSent")));
                    } catch (NumberFormatException unused) {
                    }
                    try {
                        this.retransmittedPacketsSent += Long.parseLong(String.valueOf(members.get("retransmittedPacketsSent")));
                    } catch (NumberFormatException unused) {
                    }
                }
                // Recomputed after every entry, so the returned rates reflect the totals once all
                // entries have been read. Example: 5 lost of 500 received gives 0.01.
                transportStats.packetsLostRate = ((float) this.packetsLost) / ((float) this.packetsReceived);
                transportStats.packetsRetransmittedRate = ((float) this.retransmittedPacketsSent) / ((float) this.packetsSent);
            }
        } finally {
            // Runs even if the loop throws, so timing state always advances. The start time is set
            // only once, on the first call.
            if (this.averageStartTime <= 0) {
                this.averageStartTime = currentTimeMillis;
            }
            this.lastUpdateTime = currentTimeMillis;
        }
        return transportStats;
    }
}
