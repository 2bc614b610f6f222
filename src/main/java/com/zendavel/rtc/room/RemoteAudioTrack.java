package com.zendavel.rtc.room;

import java.util.concurrent.ExecutorService;

/**
 * RemoteAudioTrack can be obtained from RemotePeer instances and is used for:
 * <ul>
 * <li>Pausing/resuming audio reproduction</li>
 * <li>Changing the volume of this track</li>
 * </ul>
 */
public class RemoteAudioTrack extends AudioTrack {
    private static final RtcLogger logger = RtcLogger.getInstance(RemoteAudioTrack.class);

    /**
     * The WebRTC track is given at construction, unlike local tracks, which attach theirs later.
     */
    RemoteAudioTrack(org.webrtc.AudioTrack track, ExecutorService executor, String name) {
        this.track = track;
        this.executor = executor;
        this.name = name;
    }

    private void setVolumeInternal(double volume) {
        this.track.setVolume(volume);
    }

    private void setTrackEnabled(boolean enable) {
        this.track.setEnabled(enable);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void enable(boolean enable) {
        if (this.track == null) {
            return;
        }
        final boolean enableF = enable;
        // Posted to the executor; unlike local tracks, no listener is told.
        this.executor.execute(() -> {
            setTrackEnabled(enableF);
        });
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
        // Reads the track directly with no null check, so it needs a non-null track.
        return this.track.enabled();
    }

    /**
     * Sets the volume of this remote audio track on the WebRTC executor.
     * @param volume The volume of this remote audio track.
     * @hide
     */
    public void setVolume(double volume) {
        final double volumeF = volume;
        // Applied later on the executor; the value is passed to WebRTC unchecked.
        this.executor.execute(() -> {
            setVolumeInternal(volumeF);
        });
    }
}
