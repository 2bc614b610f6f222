package com.zendavel.rtc.room;

/**
 * One ICE candidate pair of a connection, with the ids of its two candidates.
 */
public class IceCandidatePairStats {
    public final String localCandidateId;
    public final String remoteCandidateId;
    /**
     * The round-trip time WebRTC reports for the pair; null when it reported none.
     */
    public final Double currentRoundTripTime;
    /**
     * True for the pair that carries the media.
     */
    public final boolean activeCandidatePair;

    IceCandidatePairStats(String localCandidateId, String remoteCandidateId,
                          Double currentRoundTripTime, boolean activeCandidatePair) {
        this.localCandidateId = localCandidateId;
        this.remoteCandidateId = remoteCandidateId;
        this.currentRoundTripTime = currentRoundTripTime;
        this.activeCandidatePair = activeCandidatePair;
    }
}
