package com.zendavel.rtc.room;

import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * What one peer connection is set up with: the ICE servers, whether this side makes the offer,
 * and, for the answering side, a remote offer and candidates that are already known.
 */
class PeerConfig {
    final List<PeerConnection.IceServer> iceServers;
    /**
     * True if this side creates the offer, false if it answers.
     */
    final boolean offer;
    final String clientId;
    final String wssUrl;
    final String wssPostUrl;
    /**
     * The remote offer to answer, or null if it comes later.
     */
    final SessionDescription sdp;
    /**
     * Remote candidates to add after the offer, or null.
     */
    final List<IceCandidate> candidates;

    PeerConfig(List<PeerConnection.IceServer> iceServers, boolean offer, String clientId,
               String wssUrl, String wssPostUrl, SessionDescription sdp,
               List<IceCandidate> candidates) {
        this.iceServers = iceServers;
        this.offer = offer;
        this.clientId = clientId;
        this.wssUrl = wssUrl;
        this.wssPostUrl = wssPostUrl;
        this.sdp = sdp;
        this.candidates = candidates;
    }
}
