// Stand-in for org.webrtc (Android's WebRTC engine is not available here).
// Base of AudioTrack and VideoTrack: an id, a kind and an enabled flag (true at creation), over a
// webrtc-java track (see PeerConnection) that it makes on first use when it was not given one.
package org.webrtc;

public class MediaStreamTrack {
    public static final String AUDIO_TRACK_KIND = "audio";
    public static final String VIDEO_TRACK_KIND = "video";

    private final String id;
    private final String kind;
    private volatile boolean enabled = true;
    private dev.onvoid.webrtc.media.MediaStreamTrack engineTrack;

    protected MediaStreamTrack(String id, String kind) {
        this(id, kind, null);
    }

    MediaStreamTrack(String id, String kind, dev.onvoid.webrtc.media.MediaStreamTrack engineTrack) {
        this.id = id;
        this.kind = kind;
        this.engineTrack = engineTrack;
    }

    public String id() {
        return id;
    }

    public String kind() {
        return kind;
    }

    public boolean enabled() {
        return enabled;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        engineTrack().setEnabled(enable);
        return true;
    }

    synchronized dev.onvoid.webrtc.media.MediaStreamTrack engineTrack() {
        if (engineTrack == null) {
            dev.onvoid.webrtc.PeerConnectionFactory engine = PeerConnectionFactory.engine();
            engineTrack = VIDEO_TRACK_KIND.equals(kind)
                    ? engine.createVideoTrack(id, new dev.onvoid.webrtc.media.video.CustomVideoSource())
                    : engine.createAudioTrack(id, engine.createAudioSource(new dev.onvoid.webrtc.media.audio.AudioOptions()));
            engineTrack.setEnabled(enabled);
        }
        return engineTrack;
    }

    public void dispose() {
    }
}
