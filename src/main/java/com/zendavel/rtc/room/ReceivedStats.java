/*
 * Extends Stats with final received byte and packet counts, set once in the constructor alongside
 * the id, ssrc, type and timestamp.
 */
package com.zendavel.rtc.room;

class ReceivedStats extends Stats {
	public final long bytesReceived;
	public final int packetsReceived;

	ReceivedStats(String id, int ssrc, String type, double timestamp,
				  long bytesReceived, int packetsReceived) {
		super(id, ssrc, type, timestamp);
		this.bytesReceived = bytesReceived;
		this.packetsReceived = packetsReceived;
	}
}
