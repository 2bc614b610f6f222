/*
 * Holds one immutable snapshot of received-audio statistics. Six shared receive fields go to
 * ReceivedStats, and audioLevel and jitter are kept here. toString nests all eight fields under a
 * "RemoteAudioStats" key.
 */
package com.zendavel.rtc.room;

/**
 * An object that encapsulates relevant stats for all audio tracks from a given remote peer.
 */
public class RemoteAudioStats extends ReceivedStats {
    public final int audioLevel;
    public final int jitter;

    RemoteAudioStats(
            String id, int packetsLost, String codec, double timestamp, long bytesReceived,
            int packetsReceived, int audioLevel, int jitter
            ) {
        super(id, packetsLost, codec, timestamp, bytesReceived, packetsReceived);
        this.audioLevel = audioLevel;
        this.jitter = jitter;
    }

	@Override
	public String toString() {
		// Numbers are printed as quoted strings, so a jitter of 0 appears as "jitter":"0".
		return "{" +
			"\"RemoteAudioStats\": " + "{" +
			"\"id\":\"" + this.id + "\" , " +
			"\"packetsLost\":\"" + this.packetsLost + "\" , " +
			"\"codec\":\"" + this.codec + "\" , " +
			"\"timestamp\":\"" + this.timestamp + "\" , " +
			"\"bytesReceived\":\"" + this.bytesReceived + "\" , " +
			"\"packetsReceived\":\"" + this.packetsReceived + "\" , " +
			"\"audioLevel\":\"" + this.audioLevel + "\" , " +
			"\"jitter\":\"" + this.jitter + "\"" +
			"}" +
		"}";
	}
}
