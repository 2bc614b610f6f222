package com.zendavel.rtc.room;

import java.util.concurrent.ExecutorService;

/**
 * Subclasses fill these fields; state changes to track are posted to executor rather than made on
 * the caller's thread.
 */
public abstract class AudioTrack implements Toggleable {
    protected org.webrtc.AudioTrack track;
    protected ExecutorService executor;
    protected String name;

    /**
     * Enables/disables this audio track.
     */
    public abstract void enable(boolean enable);

    /**
     * @return - True if this audio track is enabled, false otherwise.
     */
    @Override
    public abstract boolean isEnabled();
}
