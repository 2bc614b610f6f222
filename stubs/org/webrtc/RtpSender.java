// Stand-in for org.webrtc (Android's WebRTC engine is not available here).
// What PeerConnection.addTrack returns: the sending slot for one track, over webrtc-java's sender
// (see PeerConnection). Its id is the id of the track it was created with, and setTrack swaps the
// track it sends.
// getParameters/setParameters read and store its RtpParameters (one encoding, no limits, BALANCED
// at first); each call works on a copy.
package org.webrtc;

import java.util.ArrayList;
import java.util.Collections;

public class RtpSender {
    private final String id;
    private final dev.onvoid.webrtc.RTCRtpSender engineSender;
    private volatile MediaStreamTrack track;
    private RtpParameters parameters = new RtpParameters(RtpParameters.DegradationPreference.BALANCED,
            new ArrayList<>(Collections.singletonList(new RtpParameters.Encoding(null, null))));

    RtpSender(MediaStreamTrack track, dev.onvoid.webrtc.RTCRtpSender engineSender) {
        this.id = track.id();
        this.track = track;
        this.engineSender = engineSender;
    }

    public String id() {
        return id;
    }

    public MediaStreamTrack track() {
        return track;
    }

    public synchronized RtpParameters getParameters() {
        return parameters.copy();
    }

    public synchronized boolean setParameters(RtpParameters parameters) {
        this.parameters = parameters.copy();
        return true;
    }

    public boolean setTrack(MediaStreamTrack track, boolean takeOwnership) {
        this.track = track;
        engineSender.replaceTrack(track == null ? null : track.engineTrack());
        return true;
    }
}
