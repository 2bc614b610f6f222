/*
 * Holds one snapshot of received-video statistics read from a string map of report values.
 * Counters and frame rate fall back to "0" when missing, and width and height are combined into a
 * resolution string.
 */
package com.zendavel.rtc.room;

import java.util.Map;

class VideoReceiveStats {

    private String codecName;
    private String bytesReceived;
    private String packetsLost;
    private String packetsReceived;
    private String frameHeight;
    private String frameRate;
    private String frameWidth;
    private String trackId;

    /**
     * Reads received video stats from a report's values.
     */
    public VideoReceiveStats(Map<String, String> values) {

        // Missing keys leave fields null; codec name and track id are returned as stored.
        this.codecName = values.get("googCodecName");
        this.bytesReceived = values.get("bytesReceived");
        this.packetsLost = values.get("packetsLost");
        this.packetsReceived = values.get("packetsReceived");
        this.frameHeight = values.get("googFrameHeightReceived");
        this.frameRate = values.get("googFrameRateReceived");
        this.frameWidth = values.get("googFrameWidthReceived");
        this.trackId = values.get("googTrackId");
    }


    public String getCodecName() {
        return codecName;
    }

    public String getBytesReceived() {
        return (bytesReceived == null) ? "0" : bytesReceived;
    }

    public String getPacketsLost() {
        // The text "null" is treated as missing too and yields "0".
        return (packetsLost == null || packetsLost.equals("null")) ? "0" : packetsLost;
    }

    public String getPacketsReceived() {
        return (packetsReceived == null) ? "0" : packetsReceived;
    }

    public String getFrameRate() {
        return (frameRate == null) ? "0" : frameRate;
    }

    public String getResolution() {
        // Built as width x height; for example, 640 and 480 give "640x480". There is no fallback
        // here, so missing values show as "nullxnull".
        return frameWidth + "x" + frameHeight;
    }

    public String getTrackId() {
        return trackId;
    }
}
