// Stand-in for org.webrtc (the native media engine is not available here).
// One ICE candidate line plus the media section (mid and m-line index) it belongs to.
package org.webrtc;

import java.util.Objects;

public class IceCandidate {
    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IceCandidate)) {
            return false;
        }
        IceCandidate other = (IceCandidate) o;
        return sdpMLineIndex == other.sdpMLineIndex
                && Objects.equals(sdpMid, other.sdpMid)
                && Objects.equals(sdp, other.sdp);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sdpMid, sdpMLineIndex, sdp);
    }

    @Override
    public String toString() {
        return sdpMid + ":" + sdpMLineIndex + ":" + sdp;
    }
}
