package com.zendavel.rtc.room;

/**
 * How a video view scales the video into its bounds.
 */
public enum VideoScalingType {
    /**
     * Fills the view and crops the video.
     */
    SCALE_ASPECT_FILL,
    /**
     * Shows the whole video, leaving bars where the aspect ratios differ.
     */
    SCALE_ASPECT_FIT,
    /**
     * Between fit and fill.
     */
    SCALE_ASPECT_BALANCED
}
