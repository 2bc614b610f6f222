// Stand-in for org.webrtc (Android's WebRTC engine is not available here).
// Makes PeerConnections, sources and tracks over one webrtc-java factory for the process (per
// class loader: a Robolectric sandbox loads its own copy of the native library), made on first
// use with a headless audio device (no microphone or speaker here). initialize() and the options
// only record that they were given; dispose() leaves the shared factory alone.
package org.webrtc;

import android.content.Context;

public class PeerConnectionFactory {

    public static class InitializationOptions {
        private InitializationOptions() {
        }

        public static Builder builder(Context applicationContext) {
            return new Builder();
        }

        public static class Builder {
            private Builder() {
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions();
            }
        }
    }

    /** Stored with the factory; they change nothing in the stand-in. */
    public static class Options {
        public int networkIgnoreMask;
        public boolean disableEncryption;
        public boolean disableNetworkMonitor;
    }

    public static class Builder {
        private Options options;

        private Builder() {
        }

        public Builder setOptions(Options options) {
            this.options = options;
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            return new PeerConnectionFactory(options);
        }
    }

    private final Options options;

    private PeerConnectionFactory(Options options) {
        this.options = options;
    }

    private static dev.onvoid.webrtc.PeerConnectionFactory engine;

    public static void initialize(InitializationOptions options) {
    }

    static synchronized dev.onvoid.webrtc.PeerConnectionFactory engine() {
        if (engine == null) {
            engine = new dev.onvoid.webrtc.PeerConnectionFactory(
                    new dev.onvoid.webrtc.media.audio.HeadlessAudioDeviceModule());
        }
        return engine;
    }

    public static Builder builder() {
        return new Builder();
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig,
            PeerConnection.Observer observer) {
        return new PeerConnection(engine(), rtcConfig, observer);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        VideoTrack track = new VideoTrack(id);
        if (source != null) {
            source.addTrack(track);
        }
        return track;
    }

    public void dispose() {
    }
}
