/*
 * Converts a legacy WebRTC stats report array either into JSON or into a `StatsReport`. `parse`
 * feeds the array through `StatsData` to sort it. It then copies every send/receive audio and
 * video entry into the matching local or remote stats type, adds ICE candidates and active pairs,
 * and finally computes network quality from the filled report. Any exception during parsing is
 * logged and turns the whole result into null.
 */
package com.zendavel.rtc.room;

import com.zendavel.rtc.room.CandidatePairReport;
import com.zendavel.rtc.room.CandidateReport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsReportUtils {
    private static final RtcLogger logger = RtcLogger.getInstance(StatsReportUtils.class);

    /**
     * One JSON object per report, in array order, with id, type, timestamp under the key
     * "timestamps", and a nested object of its name/value pairs. A repeated name keeps the last
     * value, as `JSONObject.put` overwrites.
     */
    public static JSONArray buildJson(org.webrtc.StatsReport[] reports) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (org.webrtc.StatsReport statsReport : reports) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", statsReport.id);
            jsonObject.put("type", statsReport.type);
            jsonObject.put("timestamps", statsReport.timestamp);
            JSONObject valuesObject = new JSONObject();
            org.webrtc.StatsReport.Value[] values = statsReport.values;
            for (org.webrtc.StatsReport.Value value : values) {
                valuesObject.put(value.name, value.value);
            }
            jsonObject.put("values", valuesObject);
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    public static StatsReport parse(String localId, String remoteId, org.webrtc.StatsReport[] reports) {
        try {
            StatsReport statsReport = new StatsReport(localId, remoteId);
            StatsData statsData = new StatsData();
            statsData.updateEncoderStatistics(reports);
            SsrcReport ssrcReport = statsData.getSsrcReport();
            // One timestamp, that of the last SSRC report, is stamped on every media stat in this
            // report.
            double timestamp = statsData.getTimestamp();
            for (AudioSendStats audioSendStats : ssrcReport.getAudioSend()) {
                // Send stats become local stats, keyed by track name for audio and by track id for
                // video below.
                statsReport.addLocalAudioStats(new LocalAudioStats(audioSendStats.getTrackName(), Integer.valueOf(audioSendStats.getPacketsLost()), audioSendStats.getCodecName(), timestamp, Long.valueOf(audioSendStats.getBytesSent()), Integer.valueOf(audioSendStats.getPacketsSent()), Long.valueOf(audioSendStats.getRtt()), Integer.valueOf(audioSendStats.getAudioInputLevel()), Integer.valueOf(audioSendStats.getJitter())));
            }
            for (VideoSendStats videoSendStats : ssrcReport.getVideoSend()) {
                statsReport.addLocalVideoStats(new LocalVideoStats(videoSendStats.getTrackId(), Integer.valueOf(videoSendStats.getPacketsLost()), videoSendStats.getCodecName(), timestamp, Long.valueOf(videoSendStats.getBytesSent()), Integer.valueOf(videoSendStats.getPacketsSent()), Long.valueOf(videoSendStats.getRtt()), videoSendStats.getResolutionInput(), Integer.valueOf(videoSendStats.getFrameRateInput()), videoSendStats.getResolutionSent(), Integer.valueOf(videoSendStats.getFrameRateSent())));
            }
            // Receive stats become remote stats, keyed by track id, so two streams with the same
            // track id collapse into one entry.
            for (AudioReceiveStats audioReceiveStats : ssrcReport.getAudioReceive()) {
                statsReport.addRemoteAudioStats(new RemoteAudioStats(audioReceiveStats.getTrackId(), Integer.valueOf(audioReceiveStats.getPacketsLost()), audioReceiveStats.getCodecName(), timestamp, Long.valueOf(audioReceiveStats.getBytesReceived()), Integer.valueOf(audioReceiveStats.getPacketsReceived()), Integer.valueOf(audioReceiveStats.getAudioOutputLevel()), Integer.valueOf(audioReceiveStats.getJitter())));
            }
            for (VideoReceiveStats videoReceiveStats : ssrcReport.getVideoReceive()) {
                statsReport.addRemoteVideoStats(new RemoteVideoStats(videoReceiveStats.getTrackId(), Integer.valueOf(videoReceiveStats.getPacketsLost()), videoReceiveStats.getCodecName(), timestamp, Long.valueOf(videoReceiveStats.getBytesReceived()), Integer.valueOf(videoReceiveStats.getPacketsReceived()), videoReceiveStats.getResolution(), Integer.valueOf(videoReceiveStats.getFrameRate())));
            }
            for (CandidatePairReport pairReport : statsData.getCandidatePairReports()) {
                // Always marked `true`, since `StatsData` keeps only pairs reported as the active
                // connection.
                statsReport.addIceCandidatePairStats(new IceCandidatePairStats(pairReport.getLocalCandidateId(), pairReport.getRemoteCandidateId(), Double.valueOf(pairReport.getRoundTripTime()), true));
            }
            for (CandidateReport candidateReport : statsData.getCandidateReports()) {
                statsReport.addIceCandidateStats(new IceCandidateStats(candidateReport.getTransportId(), candidateReport.isRemote(), candidateReport.getIpAddress(), Integer.valueOf(candidateReport.getPort()), candidateReport.getProtocol(), candidateReport.getCandidateType(), ""));
            }
            // Must run last, after every stat is added, because the estimator reads the filled
            // report.
            statsReport.setNetQuality(NetworkQualityEvaluator.estimateQuality(statsReport));
            return statsReport;
        } catch (Exception e) {
            logger.error("", e);
            return null;
        }
    }
}
