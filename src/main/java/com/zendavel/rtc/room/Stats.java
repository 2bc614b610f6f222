/*
 * Immutable base values shared by all per-stream statistics: stream id, packets lost, codec name
 * and report timestamp.
 */
package com.zendavel.rtc.room;

public class Stats {
    public final String codec;
    public final String id;
    public final int packetsLost;
    public final double timestamp;

    public Stats(String id, int packetsLost, String codec, double timestamp) {
        this.id = id;
        this.packetsLost = packetsLost;
        this.codec = codec;
        this.timestamp = timestamp;
    }
}
