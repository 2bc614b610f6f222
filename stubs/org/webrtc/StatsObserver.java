// Stand-in for org.webrtc (the native media engine is not available here).
// Callback for the legacy PeerConnection.getStats(StatsObserver, MediaStreamTrack).
package org.webrtc;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
