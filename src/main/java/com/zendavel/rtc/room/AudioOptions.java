package com.zendavel.rtc.room;

/**
 * Audio processing options of a LocalAudioTrack. Every option is on; LocalPeerImpl turns a
 * WebRTC feature off only for an option set to false.
 */
public class AudioOptions {
    final boolean echoCancellation;
    final boolean autoGainControl;
    final boolean highpassFilter;
    final boolean noiseSuppression;

    private AudioOptions(Builder builder) {
        this.echoCancellation = builder.echoCancellation;
        this.autoGainControl = builder.autoGainControl;
        this.highpassFilter = builder.highpassFilter;
        this.noiseSuppression = builder.noiseSuppression;
    }

    public static class Builder {
        private boolean echoCancellation = true;
        private boolean autoGainControl = true;
        private boolean highpassFilter = true;
        private boolean noiseSuppression = true;

        public AudioOptions build() {
            return new AudioOptions(this);
        }
    }
}
