// Stand-in for org.webrtc (the native media engine is not available here).
// An audio source made by PeerConnectionFactory; there is no microphone, so it holds nothing.
package org.webrtc;

public class AudioSource {
    public AudioSource() {
    }

    public void dispose() {
    }
}
