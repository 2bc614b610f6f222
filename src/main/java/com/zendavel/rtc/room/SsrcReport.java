/*
 * Sorts raw WebRTC "ssrc" stats reports into four lists by direction (send or receive) and media
 * type (audio or video). Each call to `getReport` appends at most one parsed entry. Nothing is
 * ever removed, so the lists grow with every report fed in and are handed out as live lists.
 */
package com.zendavel.rtc.room;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SsrcReport {
    private List<AudioReceiveStats> audioReceive = new ArrayList<>();
    private List<AudioSendStats> audioSend = new ArrayList<>();
    private List<VideoReceiveStats> videoReceive = new ArrayList<>();
    private List<VideoSendStats> videoSend = new ArrayList<>();

    public List<AudioReceiveStats> getAudioReceive() {
        return this.audioReceive;
    }

    public List<AudioSendStats> getAudioSend() {
        return this.audioSend;
    }

    public void getReport(org.webrtc.StatsReport statsReport) {
        Map<String, String> reportMap = StatsData.getReportMap(statsReport);
        // Reports without a `googTrackId` value are ignored entirely.
        if (reportMap.get("googTrackId") != null) {
            // Direction comes from the report id: an id containing "send" is taken as outgoing
            // even if it also contains "recv". Media types other than "video" or "audio" are
            // dropped.
            if (statsReport.id.contains("send")) {
                String mediaType = reportMap.get("mediaType");
                if ("video".equals(mediaType)) {
                    this.videoSend.add(new VideoSendStats(reportMap));
                } else if ("audio".equals(mediaType)) {
                    this.audioSend.add(new AudioSendStats(reportMap));
                }
            } else if (statsReport.id.contains("recv")) {
                String mediaType = reportMap.get("mediaType");
                if ("video".equals(mediaType)) {
                    this.videoReceive.add(new VideoReceiveStats(reportMap));
                } else if ("audio".equals(mediaType)) {
                    this.audioReceive.add(new AudioReceiveStats(reportMap));
                }
            }
        }
    }

    public List<VideoReceiveStats> getVideoReceive() {
        return this.videoReceive;
    }

    public List<VideoSendStats> getVideoSend() {
        return this.videoSend;
    }
}
