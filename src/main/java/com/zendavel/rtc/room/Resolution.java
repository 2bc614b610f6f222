/*
 * Pairs a pixel width and height; the four presets run from 1920x1080 down to 320x240, and VGA is
 * the default of VideoConstraints.Builder.
 */
package com.zendavel.rtc.room;

/**
 * A video resolution in pixels.
 */
public class Resolution {
    public static final Resolution FHD = new Resolution(1920, 1080);
    public static final Resolution HD = new Resolution(1280, 720);
    public static final Resolution VGA = new Resolution(640, 480);
    public static final Resolution QVGA = new Resolution(320, 240);

    public final int width;
    public final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
