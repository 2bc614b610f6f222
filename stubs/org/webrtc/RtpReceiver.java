// Stand-in for org.webrtc (the native media engine is not available here).
// The receiving slot for one remote track, as handed to PeerConnection.Observer.onAddTrack.
package org.webrtc;

public class RtpReceiver {
    private final MediaStreamTrack track;

    RtpReceiver(MediaStreamTrack track) {
        this.track = track;
    }

    public String id() {
        return track.id();
    }

    public MediaStreamTrack track() {
        return track;
    }
}
