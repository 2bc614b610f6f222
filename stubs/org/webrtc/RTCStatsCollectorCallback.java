// Stand-in for org.webrtc (the native media engine is not available here).
// Callback for PeerConnection.getStats(RTCStatsCollectorCallback).
package org.webrtc;

public interface RTCStatsCollectorCallback {
    void onStatsDelivered(RTCStatsReport report);
}
