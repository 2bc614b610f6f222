/*
 * Holds one received video stream's counters (id, loss, codec, timestamp, bytes and packets
 * received) plus its resolution and frame rate, and renders them as a JSON-style string for
 * logging.
 */
package com.zendavel.rtc.room;

public class RemoteVideoStats extends ReceivedStats {
    public final int frameRate;
    public final String resolution;

    RemoteVideoStats(String id, int packetsLost, String codec, double timestamp, long bytesReceived, int packetsReceived, String resolution, int frameRate) {
        super(id, packetsLost, codec, timestamp, bytesReceived, packetsReceived);
        this.resolution = resolution;
        this.frameRate = frameRate;
    }

    @Override
    public String toString() {
        // Every value, numbers included, is written as a quoted string inside a single
        // "RemoteVideoStats" object, with fields separated by `" ,"`.
        return "{\"RemoteVideoStats\": {\"id\":\"" + this.id + "\" ," +
                " \"packetsLost\":\"" + this.packetsLost + "\" ," +
                " \"codec\":\"" + this.codec + "\" ," +
                " \"timestamp\":\"" + this.timestamp + "\" ," +
                " \"bytesReceived\":\"" + this.bytesReceived + "\" ," +
                " \"packetsReceived\":\"" + this.packetsReceived + "\" ," +
                " \"resolution\":\"" + this.resolution + "\" ," +
                " \"frameRate\":\"" + this.frameRate + "\"}}";
    }
}
