// Stand-in for org.webrtc (the native media engine is not available here).
// What PeerConnection.addTrack returns: the sending slot for one track. Its id is the id of the
// track it was created with, and its kind never changes; setTrack swaps the track it sends.
// getParameters/setParameters read and store its RtpParameters (one encoding, no limits, BALANCED
// at first); each call works on a copy.
package org.webrtc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RtpSender {
    private final String id;
    private final String kind;
    private final List<String> streamIds;
    private volatile MediaStreamTrack track;
    private RtpParameters parameters = new RtpParameters(RtpParameters.DegradationPreference.BALANCED,
            new ArrayList<>(Collections.singletonList(new RtpParameters.Encoding(null, null))));

    RtpSender(MediaStreamTrack track, List<String> streamIds) {
        this.id = track.id();
        this.kind = track.kind();
        this.track = track;
        this.streamIds = new ArrayList<>(streamIds == null ? new ArrayList<String>() : streamIds);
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
        return true;
    }

    String kind() {
        return kind;
    }

    List<String> streamIds() {
        return streamIds;
    }
}
