package peerclient

import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription

/**
 * What one peer connection starts from: its ICE servers, whether it makes the offer, and, when it
 * answers, the remote offer and any remote candidates already known.
 */
class SessionParams(
    val iceServers: List<PeerConnection.IceServer>,
    val createOffer: Boolean,
    val clientId: String,
    val wssUrl: String,
    val wssPostUrl: String,
    val remoteDescription: SessionDescription?,
    val remoteCandidates: List<IceCandidate>?
)
