package com.zendavel.rtc.room;

import org.json.JSONObject;

/**
 * Room signaling events, delivered by SignalingChannel on its handler thread. Peer messages carry
 * the sender's id and the message body.
 */
interface SignalingListener {
    /**
     * The signaling socket is open.
     */
    void onOpen();

    /**
     * The signaling socket closed for good (it is not reconnecting).
     */
    void onClose();

    /**
     * An "offer" message: the sdp and the sender's track states.
     */
    void onOfferReceived(String id, JSONObject offer);

    /**
     * An "answer" message: the sdp and the sender's track states.
     */
    void onAnswerReceived(String id, JSONObject answer);

    /**
     * A "candidate" message: one ICE candidate.
     */
    void onIceCandidateReceived(String id, JSONObject payload);

    /**
     * A "remove-candidates" message: the candidates array.
     */
    void onIceCandidatesReceived(String id, JSONObject payload);

    /**
     * An "audio-enabled" message: a remote audio track was enabled or disabled.
     */
    void onAudioEnableReceived(String id, String name, boolean isEnabled);

    /**
     * A "video-enabled" message: a remote video track was enabled or disabled.
     */
    void onVideoEnableReceived(String id, String name, boolean isEnabled);

    /**
     * A "participant-connected" event from the server; the payload names the peer's identity.
     */
    void onPeerConnectedReceived(JSONObject payload);

    /**
     * A "participant-disconnected" event from the server; the payload names the peer's identity.
     */
    void onPeerDisconnectedReceived(JSONObject payload);
}
