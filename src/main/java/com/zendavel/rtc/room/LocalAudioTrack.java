package com.zendavel.rtc.room;

import java.util.concurrent.ExecutorService;

import org.webrtc.MediaStreamTrack;

/**
 * Identifies a local audio track.
 * <p>
 * After connection you can disable/enable this microphone track using <ul>
 * <li>enable(boolean)</li>
 * <li>isEnabled()</li>
 * </ul>
 */
public class LocalAudioTrack extends AudioTrack {
    private static final RtcLogger logger = RtcLogger.getInstance(LocalAudioTrack.class);
    /**
     * Audio options used by this track.
     */
    AudioOptions options;
    /**
     * Holds only the starting state; once a track is attached, isEnabled reads the WebRTC track
     * instead.
     */
    private boolean enabled;

    private EnabledListener listener;

    /**
     * Creates an audio track with default values.
     * @param enable If true, track starts enabled upon connection, otherwise it will be initially
     * disabled.
     * @param name The friendly name of this audio track.
     */
    public LocalAudioTrack(
        boolean enable,
        String name) {
        this.initialize(enable, ((String) name), (AudioOptions) null);
    }

    /**
     * Creates an audio track with the supplied options.<br>
     * @param enable If true, track starts enabled upon connection, otherwise it will be initially
     * disabled.
     * @param name The friendly name of this audio track.
     * @param options The custom options used on this track.
     */
    public LocalAudioTrack(
        boolean enable,
        String name,
        AudioOptions options) {
        this.initialize(enable, ((String) name), (AudioOptions) options);
    }

    private void initialize(
        boolean enable,
        String name,
        AudioOptions options) {
        this.enabled = enable;
        this.name = name;
        // A null options argument is replaced by builder defaults, so options is never null after
        // construction.
        if (options == null) {
            options = (new AudioOptions.Builder()).build();
        }
        this.options = options;
    }

    /**
     * Gets the internal audio track used by WebRTC.
     * @hide
     */
    org.webrtc.AudioTrack getWebrtcTrack() {
        return this.track;
    }

    void attachTrack(
        org.webrtc.AudioTrack track,
        ExecutorService executor,
        EnabledListener listener) {
        logger.debug("initInternalAudioTrack");
        this.track = track;
        // Applies the starting state here, because enable() calls made before attachment are
        // dropped.
        track.setEnabled(this.enabled);
        this.executor = executor;
        this.listener = listener;
    }

    private void setTrackEnabled(boolean enable) {
        this.track.setEnabled(enable);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void enable(boolean enable) {
        // Before attachTrack this does nothing: the requested state is not stored and the listener
        // is not told.
        if (this.track == null) {
            return;
        }
        logger.debug("enable " + enable);
        final boolean enableF = enable;
        // The WebRTC change runs later on the executor, but the listener below is told at once, so
        // it can fire before the track has actually changed.
        this.executor.execute(() -> {
            setTrackEnabled(enableF);
        });
        // Local copy so the null check and the call use the same listener.
        EnabledListener listener = this.listener;
        if (listener != null) {
            listener.onEnabledChanged(this.getName(), enable);
        }
    }

    /**
     * Gets the name of this audio track.
     * @return - The audio track name.
     */
    public String getName() {
        return this.name;
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isEnabled() {
        MediaStreamTrack track = this.track;
        if (track == null) {
            return false;
        }
        return track.enabled();
    }

    interface EnabledListener {
        void onEnabledChanged(String name, boolean enabled);
    }
}
