/*
 * Collects one batch of legacy WebRTC stats reports into SSRC, active candidate pair and candidate
 * lists. `updateEncoderStatistics` walks the array once and routes each report by its type. SSRC
 * reports go to the shared `SsrcReport`, whose lists it keeps, and the latest SSRC timestamp is
 * recorded. The date is only set from outside.
 */
package com.zendavel.rtc.room;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.zendavel.rtc.room.CandidatePairReport;
import com.zendavel.rtc.room.CandidateReport;

public class StatsData {
    private List<CandidatePairReport> candidatePairReports = new ArrayList<>();
    private List<CandidateReport> candidateReports = new ArrayList<>();
    private String date;
    private SsrcReport ssrcReport = new SsrcReport();
    private double timestamp;

    /**
     * Flattens a report's name/value pairs into a map; if a name repeats, the later value replaces
     * the earlier one.
     */
    public static Map<String, String> getReportMap(org.webrtc.StatsReport statsReport) {
        Map<String, String> map = new HashMap<>();
        for (org.webrtc.StatsReport.Value value : statsReport.values) {
            map.put(value.name, value.value);
        }
        return map;
    }

    public List<CandidatePairReport> getCandidatePairReports() {
        return this.candidatePairReports;
    }

    public List<CandidateReport> getCandidateReports() {
        return this.candidateReports;
    }

    public String getDate() {
        return this.date;
    }

    public SsrcReport getSsrcReport() {
        return this.ssrcReport;
    }

    public double getTimestamp() {
        return this.timestamp;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void updateEncoderStatistics(org.webrtc.StatsReport[] reports) {
        for (org.webrtc.StatsReport statsReport : reports) {
            // Each SSRC report overwrites the timestamp, so after the loop it holds the timestamp
            // of the last one in array order.
            if (statsReport.type.equals("ssrc") && statsReport.id.contains("ssrc")) {
                this.timestamp = statsReport.timestamp;
                this.ssrcReport.getReport(statsReport);
            } else if (statsReport.type.equals("googCandidatePair")) {
                // Only the pair marked as the active connection is kept; every other candidate
                // pair is skipped.
                if ("true".equals(getReportMap(statsReport).get("googActiveConnection"))) {
                    this.candidatePairReports.add(new CandidatePairReport(statsReport));
                }
            } else if (statsReport.type.equals("localcandidate") || statsReport.type.equals("remotecandidate")) {
                this.candidateReports.add(new CandidateReport(statsReport));
            }
        }
    }
}
