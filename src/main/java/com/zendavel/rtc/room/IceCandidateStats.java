package com.zendavel.rtc.room;

/**
 * One ICE candidate of a connection. StatsReport keys candidates by transportId, which holds the
 * id the candidate pairs use for it.
 */
public class IceCandidateStats {
    public final String transportId;
    /**
     * Whether the candidate is the remote peer's; null when the stats did not say.
     */
    public final Boolean isRemote;
    public final String ip;
    public final Integer port;
    public final String protocol;
    /**
     * "host", "srflx", "prflx" or "relay".
     */
    public final String candidateType;
    public final String networkType;

    IceCandidateStats(String transportId, Boolean isRemote, String ip, Integer port,
                      String protocol, String candidateType, String networkType) {
        this.transportId = transportId;
        this.isRemote = isRemote;
        this.ip = ip;
        this.port = port;
        this.protocol = protocol;
        this.candidateType = candidateType;
        this.networkType = networkType;
    }
}
