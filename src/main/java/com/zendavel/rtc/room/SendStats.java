/*
 * Carries one stream's sending counters (bytes and packets sent, round-trip time) on top of the
 * id, SSRC, media type and timestamp held by Stats.
 */
package com.zendavel.rtc.room;

class SendStats extends Stats {
    public final long bytesSent;
    public final int packetsSent;
    public final long roundTripTime;

    SendStats(String id, int ssrc, String mediaType, double timestamp, long bytesSent, int packetsSent, long roundTripTime) {
        super(id, ssrc, mediaType, timestamp);
        this.bytesSent = bytesSent;
        this.packetsSent = packetsSent;
        this.roundTripTime = roundTripTime;
    }

}
