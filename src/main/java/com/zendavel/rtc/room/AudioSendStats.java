/*
 * Holds one snapshot of sent-audio statistics read from a string map of report values. Getters
 * return the stored strings, with "0" in place of a missing level, count, jitter or round-trip
 * time.
 */
package com.zendavel.rtc.room;

import java.util.Map;

class AudioSendStats {

    private String codecName;
    private String audioInputLevel;
    private String bytesSent;
    private String packetsLost;
    private String packetsSent;
    private String jitter;
    private String rtt;
    private String trackName;

    /**
     * Reads sent audio stats from a report's values.
     */
    public AudioSendStats(Map<String, String> values) {

        this.codecName = values.get("googCodecName");
        this.audioInputLevel = values.get("audioInputLevel");
        this.bytesSent = values.get("bytesSent");
        this.packetsLost = values.get("packetsLost");
        this.packetsSent = values.get("packetsSent");
        // Jitter is read from the googJitterReceived key, the same key the receive side uses.
        this.jitter = values.get("googJitterReceived");
        this.rtt = values.get("googRtt");
        this.trackName = "mic";     // Fixed track name; not read from the values
    }

    public String getCodecName() {
        return codecName;
    }

    public String getAudioInputLevel() {
        return (audioInputLevel == null) ? "0" : audioInputLevel;
    }

    public String getBytesSent() {
        return (bytesSent == null) ? "0" : bytesSent;
    }

    public String getPacketsLost() {
        // The literal text "null" counts as missing too, so a report of "null" yields "0".
        return (packetsLost == null || packetsLost.equals("null")) ? "0" : packetsLost;
    }

    public String getPacketsSent() {
        return (packetsSent == null) ? "0" : packetsSent;
    }

    public String getJitter() {
        return (jitter == null) ? "0" : jitter;
    }

    public String getRtt() {
        return (rtt == null) ? "0" : rtt;
    }

    public String getTrackName() {
        // The value set in the constructor, so it never reflects the report.
        return trackName;
    }
}
