/*
 * Holds one snapshot of sent-video statistics read from a string map of report values. It covers
 * both the input values and the sent values for frame rate and size. Counters, frame rates and
 * round-trip time fall back to "0" when missing, and each width and height pair is joined into a
 * resolution string.
 */
package com.zendavel.rtc.room;

import java.util.Map;

class VideoSendStats {

    private String codecName;
    private String bytesSent;
    private String packetsLost;
    private String packetsSent;
    private String frameRateSent;
    private String frameRateInput;
    private String frameWidthSent;
    private String frameWidthInput;
    private String frameHeightSent;
    private String frameHeightInput;
    private String rtt;
    private String trackId;

    /**
     * Reads sent video stats from a report's values.
     */
    public VideoSendStats(Map<String, String> values) {

        this.codecName = values.get("googCodecName");
        this.bytesSent = values.get("bytesSent");
        this.packetsLost = values.get("packetsLost");
        this.packetsSent = values.get("packetsSent");
        // Input and sent values are read from separate keys. Comparing getResolutionInput with
        // getResolutionSent shows whether the sent size differs from the input.
        this.frameRateSent = values.get("googFrameRateSent");
        this.frameRateInput = values.get("googFrameRateInput");
        this.frameWidthSent = values.get("googFrameWidthSent");
        this.frameWidthInput = values.get("googFrameWidthInput");
        this.frameHeightSent = values.get("googFrameHeightSent");
        this.frameHeightInput = values.get("googFrameHeightInput");
        this.rtt = values.get("googRtt");
        this.trackId = values.get("googTrackId");
    }

    public String getCodecName() {
        return codecName;
    }

    public String getBytesSent() {
        return (bytesSent == null) ? "0" : bytesSent;
    }

    public String getPacketsLost() {
        // A literal "null" string is treated like a missing key.
        return (packetsLost == null || packetsLost.equals("null")) ? "0" : packetsLost;
    }

    public String getPacketsSent() {
        return (packetsSent == null) ? "0" : packetsSent;
    }

    public String getFrameRateInput() {
        return (frameRateInput == null) ? "0" : frameRateInput;
    }

    public String getFrameRateSent() {
        return (frameRateSent == null) ? "0" : frameRateSent;
    }

    public String getRtt() {
        return (rtt == null) ? "0" : rtt;
    }

    public String getResolutionSent() {
        // No fallback: for example, 1280 and 720 give "1280x720", while missing keys give
        // "nullxnull".
        return frameWidthSent + "x" + frameHeightSent;
    }

    public String getResolutionInput() {
        return frameWidthInput + "x" + frameHeightInput;
    }

    public String getTrackId() {
        return trackId;
    }
}
