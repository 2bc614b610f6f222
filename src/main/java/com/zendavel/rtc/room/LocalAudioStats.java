package com.zendavel.rtc.room;

/**
 * An object that encapsulates stats for all local audio tracks.
 */
public class LocalAudioStats extends SendStats {
	/**
	 * The local audio input level.
	 */
	public final int audioLevel;
	/**
	 * Amount of jitter on the sent audio.
	 */
	public final int jitter;

	LocalAudioStats(
			String id, int packetsLost, String codec, double timestamp, long bytesSent,
			int packetsSent, long roundTripTime, int audioLevel, int jitter
			) {
		// The shared send fields are kept by SendStats; only audioLevel and jitter are held here.
		super(id, packetsLost, codec, timestamp, bytesSent, packetsSent, roundTripTime);
		this.audioLevel = audioLevel;
		this.jitter = jitter;
	}

	@Override
	public String toString() {
		// Each value, numbers included, is written as a quoted string, so readers must convert
		// numbers themselves. The outer key names the stats type.
		return "{" +
			"\"LocalAudioStats\": " + "{" +
			"\"id\":\"" + this.id + "\" , " +
			"\"packetsLost\":\"" + this.packetsLost + "\" , " +
			"\"codec\":\"" + this.codec + "\" , " +
			"\"timestamp\":\"" + this.timestamp + "\" , " +
			"\"bytesSent\":\"" + this.bytesSent + "\" , " +
			"\"packetsSent\":\"" + this.packetsSent + "\" , " +
			"\"roundTripTime\":\"" + this.roundTripTime + "\" , " +
			"\"audioLevel\":\"" + this.audioLevel + "\" , " +
			"\"jitter\":\"" + this.jitter + "\"" +
			"}" +
		"}";
	}
}
