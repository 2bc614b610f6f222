package com.zendavel.rtc.room;

/**
 * Audio codecs supported by this library.
 */
public enum AudioCodec {
    OPUS("OPUS"),
    ISAC("ISAC");

    private final String value;


    /**
     * toString returns this string rather than name(); each constant currently passes its own
     * identifier.
     */
    AudioCodec(String name) {
        this.value = name;
    }

    /**
     * Overrides toString.
     *
     * @return The String value.
     */
    @Override
    public String toString() {
        // Its enum constant.
        return this.value;
    }
}
