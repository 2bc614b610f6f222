package com.zendavel.rtc.room;

import java.util.Map;

/**
 * Reads a legacy "googCandidatePair" stats report: the ids of its two candidate reports and its
 * round-trip time in milliseconds.
 */
class CandidatePairReport {
    private final String localCandidateId;
    private final String remoteCandidateId;
    private final String roundTripTime;

    CandidatePairReport(org.webrtc.StatsReport statsReport) {
        Map<String, String> values = StatsData.getReportMap(statsReport);
        this.localCandidateId = values.get("localCandidateId");
        this.remoteCandidateId = values.get("remoteCandidateId");
        this.roundTripTime = values.get("googRtt");
    }

    public String getLocalCandidateId() {
        return localCandidateId;
    }

    public String getRemoteCandidateId() {
        return remoteCandidateId;
    }

    /**
     * An absent value reads as "0".
     */
    public String getRoundTripTime() {
        return (roundTripTime == null) ? "0" : roundTripTime;
    }
}
