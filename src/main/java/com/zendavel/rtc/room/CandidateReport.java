package com.zendavel.rtc.room;

import java.util.Map;

/**
 * Reads a legacy "localcandidate" or "remotecandidate" stats report.
 */
class CandidateReport {
    private final String id;
    private final boolean remote;
    private final String ipAddress;
    private final String port;
    private final String protocol;
    private final String candidateType;

    CandidateReport(org.webrtc.StatsReport statsReport) {
        Map<String, String> values = StatsData.getReportMap(statsReport);
        this.id = statsReport.id;
        this.remote = "remotecandidate".equals(statsReport.type);
        this.ipAddress = values.get("ipAddress");
        this.port = values.get("portNumber");
        this.protocol = values.get("transport");
        this.candidateType = values.get("candidateType");
    }

    /**
     * Legacy candidate reports name no transport. The report id is returned, because that is the
     * id the candidate pair reports refer to, and StatsReport keys candidates by it.
     */
    public String getTransportId() {
        return id;
    }

    public boolean isRemote() {
        return remote;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * An absent value reads as "0".
     */
    public String getPort() {
        return (port == null) ? "0" : port;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getCandidateType() {
        return candidateType;
    }
}
