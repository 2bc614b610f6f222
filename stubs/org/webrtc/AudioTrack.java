// Stand-in for org.webrtc (the native media engine is not available here).
// An audio track (see MediaStreamTrack); it plays nothing, so only the enabled flag of MediaStreamTrack has an effect.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    public AudioTrack(String id) {
        super(id, AUDIO_TRACK_KIND);
    }

    AudioTrack(String id, dev.onvoid.webrtc.media.MediaStreamTrack engineTrack) {
        super(id, AUDIO_TRACK_KIND, engineTrack);
    }

    /** Accepted and ignored: there is no audio output. */
    public void setVolume(double volume) {
    }
}
