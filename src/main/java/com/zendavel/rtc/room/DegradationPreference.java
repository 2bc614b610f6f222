package com.zendavel.rtc.room;

/**
 * What the sent video gives up first when bandwidth or CPU runs short.
 */
public enum DegradationPreference {
    /**
     * Lowers frame rate and resolution in balance.
     */
    BALANCED,
    /**
     * Keeps the resolution and lowers the frame rate.
     */
    MAINTAIN_RESOLUTION,
    /**
     * Keeps the frame rate and lowers the resolution.
     */
    MAINTAIN_FRAMERATE,
    /**
     * Lowers neither.
     */
    DISABLE
}
