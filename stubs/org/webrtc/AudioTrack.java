// Stand-in for org.webrtc (the native media engine is not available here).
// An audio track; it plays nothing, so only the enabled flag of MediaStreamTrack has an effect.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    public AudioTrack(String id) {
        super(id, AUDIO_TRACK_KIND);
    }

    /** Accepted and ignored: there is no audio output. */
    public void setVolume(double volume) {
    }
}
