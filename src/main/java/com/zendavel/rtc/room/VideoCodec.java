package com.zendavel.rtc.room;

/**
 * Enumeration representing the video codec type.
 * (VP8, VP9, H264)
 */
public enum VideoCodec {

    /**
     * Each constant's label equals its name, and toString returns that label.
     */
    VP8("VP8"), VP9("VP9"), H264("H264");

    private final String label;

    VideoCodec(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return this.label;
    }

}
