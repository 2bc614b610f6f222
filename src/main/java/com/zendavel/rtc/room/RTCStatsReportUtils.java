package com.zendavel.rtc.room;

import java.util.Iterator;
import java.util.Map;

import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;

/**
 * Class helping in the reading WebRTC RTCStatsReportUtils and translating them to
 * simpler data structures useful to this SDK.
 */
public class RTCStatsReportUtils {
    private static final RtcLogger logger = RtcLogger.getInstance(RTCStatsReportUtils.class);

    /**
     * Extracts all information from a WebRTC candidate pair stats of interest to this library.
     * @param pairStats a WebRTC obtained candidate pair stats object.
     * @hide
     */
    private static IceCandidatePairStats parseCandidatePair(RTCStats pairStats) {
        // Members are read by WebRTC stat key names and cast to the expected types; an absent key
        // yields null, which reaches the constructor unchanged.
        Map<String, Object> members = pairStats.getMembers();
        IceCandidatePairStats iceCandidatePairStats = new IceCandidatePairStats(
                (String) members.get("localCandidateId"),
                (String) members.get("remoteCandidateId"),
                (Double) members.get("currentRoundTripTime"),
                true
        );
        return iceCandidatePairStats;
    }

    /**
     * Extracts all information from a WebRTC RTCIceCandidateStats of interest to this library.
     * @param iceCandidate a corresponding WebRTC obtained IceCandidateStats.
     * @hide
     */
    private static IceCandidateStats parseCandidate(RTCStats iceCandidate) {
        Map<String, Object> members = iceCandidate.getMembers();
        // The id comes from the stats entry itself, not from its members.
        IceCandidateStats iceCandidateStats = new IceCandidateStats((String) iceCandidate.getId(),
                (Boolean) members.get("isRemote"),
                (String) members.get("ip"),
                (Integer) members.get("port"),
                (String) members.get("protocol"),
                (String) members.get("candidateType"),
                (String) members.get("networkType")
        );
        return iceCandidateStats;
    }

    /**
     * Extracts all information of interest to this library from a WebRTC stats report and creates
     * a corresponding this SDK's StatsReport.
     * @param selfSid the id of the local side.
     * @param remoteSid the id of the remote side.
     * @param statsReport a WebRTC obtained stats report.
     * @return the parsed report, or null if no transport or selected candidate pair was found.
     * @hide
     */
    public static StatsReport parse(String selfSid,
                                    String remoteSid,
                                    RTCStatsReport statsReport) {
        Map<String, RTCStats> rtcStatsMap = statsReport.getStatsMap();
        // The empty string means no transport was found. With several transport entries, the last
        // one in map iteration order is used.
        String transportId = "";
        for (Map.Entry<String, RTCStats> entry : rtcStatsMap.entrySet()) {
            if (entry.getValue().getType().equals("transport")) {
                transportId = entry.getValue().getId();
            }
        }
        if (!transportId.isEmpty()) {
            // Lookup chain: the transport's selectedCandidatePairId gives the pair, whose local
            // and remote candidate ids give the two candidate entries.
            RTCStats transport = rtcStatsMap.get(transportId);
            String selectedPairId = (String) transport.getMembers().get("selectedCandidatePairId");
            if (selectedPairId == null || rtcStatsMap.get(selectedPairId) == null) {
                return null;
            }
            StatsReport report = new StatsReport(selfSid, remoteSid);
            IceCandidatePairStats selectedIceCandidatePairStats =
                    parseCandidatePair(rtcStatsMap.get(selectedPairId));
            report.addIceCandidatePairStats(selectedIceCandidatePairStats);
            IceCandidateStats localCandidateStats =
                    parseCandidate(rtcStatsMap.get(selectedIceCandidatePairStats.localCandidateId));
            IceCandidateStats remoteCandidateStats =
                    parseCandidate(rtcStatsMap.get(selectedIceCandidatePairStats.remoteCandidateId));
            report.addIceCandidateStats(localCandidateStats);
            report.addIceCandidateStats(remoteCandidateStats);
            // This loop only logs each stored candidate; it does not change the report.
            Iterator<String> iceCandidateStatsIterator =
                    report.getIceCandidateStats().keySet().iterator();
            while (iceCandidateStatsIterator.hasNext()) {
                String key = iceCandidateStatsIterator.next();
                logger.debug(key + " "
                        + report.getIceCandidateStats().get(key).isRemote + " "
                        + report.getIceCandidateStats().get(key).networkType);
            }
            return report;
        } else {
            // Callers must handle a null report.
            logger.errorMessage("Transport id not found.");
            return null;
        }
    }
}
