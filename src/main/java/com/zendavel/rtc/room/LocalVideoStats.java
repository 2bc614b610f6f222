/*
 * Holds one immutable snapshot of sent-video statistics. The constructor passes the seven shared
 * send fields to SendStats and stores four video-only values here. toString renders all eleven as
 * a JSON-style object nested under a "LocalVideoStats" key.
 */
package com.zendavel.rtc.room;

/**
 * An object that encapsulates stats for all local video tracks.
 */
public class LocalVideoStats extends SendStats {
	/**
	 * The capture resolution and frame rate are stored separately from resolution and frameRate
	 * below, so each snapshot carries both pairs.
	 */
	public final String captureResolution;
	public final int captureFrameRate;
	public final String resolution;
	public final int frameRate;

	LocalVideoStats(
			String id, int packetsLost, String codec, double timestamp, long bytesSent,
			int packetsSent, long roundTripTime, String captureResolution, int captureFrameRate,
			String resolution, int frameRate
			) {
		super(id, packetsLost, codec, timestamp, bytesSent, packetsSent, roundTripTime);
		this.captureResolution = captureResolution;
		this.captureFrameRate = captureFrameRate;
		this.resolution = resolution;
		this.frameRate = frameRate;
	}

	@Override
	public String toString() {
		// Every value, numeric or not, is wrapped in quotes, so a frameRate of 30 prints as
		// "frameRate":"30". Only the last field has no trailing separator.
		return "{" +
			"\"LocalVideoStats\": " + "{" +
			"\"id\":\"" + this.id + "\" , " +
			"\"packetsLost\":\"" + this.packetsLost + "\" , " +
			"\"codec\":\"" + this.codec + "\" , " +
			"\"timestamp\":\"" + this.timestamp + "\" , " +
			"\"bytesSent\":\"" + this.bytesSent + "\" , " +
			"\"packetsSent\":\"" + this.packetsSent + "\" , " +
			"\"roundTripTime\":\"" + this.roundTripTime + "\" , " +
			"\"captureResolution\":\"" + this.captureResolution + "\" , " +
			"\"captureFrameRate\":\"" + this.captureFrameRate + "\" , " +
			"\"resolution\":\"" + this.resolution + "\" , " +
			"\"frameRate\":\"" + this.frameRate + "\"" +
			"}" +
		"}";
	}
}
