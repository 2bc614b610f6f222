// Stand-in for org.webrtc (the native media engine is not available here).
// Callback for PeerConnection.createOffer/createAnswer/setLocalDescription/setRemoteDescription.
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
