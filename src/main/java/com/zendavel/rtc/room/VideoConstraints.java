package com.zendavel.rtc.room;

import org.webrtc.MediaConstraints;

/**
 * Capture resolution and frame rate of a LocalVideoTrack. The camera is opened at the resolution;
 * once a connection is up, the video sent on it is limited to both (see build).
 */
public class VideoConstraints {
    static final String MAX_WIDTH = "maxWidth";
    static final String MAX_HEIGHT = "maxHeight";
    static final String MAX_FRAME_RATE = "maxFrameRate";

    private final Resolution resolution;
    private final int fps;

    private VideoConstraints(Builder builder) {
        this.resolution = builder.resolution;
        this.fps = builder.fps;
    }

    public Resolution getResolution() {
        return this.resolution;
    }

    /**
     * Builds the WebRTC media constraints for the sent video: mandatory maxWidth, maxHeight and
     * maxFrameRate.
     */
    MediaConstraints build() {
        MediaConstraints constraints = new MediaConstraints();
        constraints.mandatory.add(new MediaConstraints.KeyValuePair(MAX_WIDTH, Integer.toString(this.resolution.width)));
        constraints.mandatory.add(new MediaConstraints.KeyValuePair(MAX_HEIGHT, Integer.toString(this.resolution.height)));
        constraints.mandatory.add(new MediaConstraints.KeyValuePair(MAX_FRAME_RATE, Integer.toString(this.fps)));
        return constraints;
    }

    /**
     * Starts from VGA at 30 frames per second.
     */
    public static class Builder {
        private Resolution resolution = Resolution.VGA;
        private int fps = 30;

        public Builder fps(int fps) {
            this.fps = fps;
            return this;
        }

        public Builder resolution(Resolution resolution) {
            this.resolution = resolution;
            return this;
        }

        public VideoConstraints build() {
            return new VideoConstraints(this);
        }
    }
}
