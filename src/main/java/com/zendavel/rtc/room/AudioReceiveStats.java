/*
 * Holds one snapshot of received-audio statistics copied from a string map of report values. Each
 * getter returns the stored string, with "0" in place of a missing level, byte or packet count, or
 * jitter.
 */
package com.zendavel.rtc.room;

import java.util.Map;

class AudioReceiveStats {

    private String codecName;
    private String audioOutputLevel;
    private String bytesReceived;
    private String packetsLost;
    private String packetsReceived;
    private String jitter;
    private String trackId;

    /**
     * Reads received audio stats from a report's values.
     */
    public AudioReceiveStats(Map<String, String> values) {

        // A key absent from the map leaves its field null. Codec name and track id have no
        // fallback, so their getters can return null.
        this.codecName = values.get("googCodecName");
        this.audioOutputLevel = values.get("audioOutputLevel");
        this.bytesReceived = values.get("bytesReceived");
        this.packetsLost = values.get("packetsLost");
        this.packetsReceived = values.get("packetsReceived");
        this.jitter = values.get("googJitterReceived");
        this.trackId = values.get("googTrackId");
    }

    public String getCodecName() {
        return codecName;
    }

    public String getAudioOutputLevel() {
        return (audioOutputLevel == null) ? "0" : audioOutputLevel;
    }

    public String getBytesReceived() {
        return (bytesReceived == null) ? "0" : bytesReceived;
    }

    public String getPacketsLost() {
        // Besides a missing key, the literal text "null" is treated as no value and reported as
        // "0".
        return (packetsLost == null || packetsLost.equals("null")) ? "0" : packetsLost;
    }

    public String getPacketsReceived() {
        return (packetsReceived == null) ? "0" : packetsReceived;
    }

    public String getJitter() {
        return (jitter == null) ? "0" : jitter;
    }

    public String getTrackId() {
        return trackId;
    }
}
