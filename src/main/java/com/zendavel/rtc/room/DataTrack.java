package com.zendavel.rtc.room;

/**
 * Base of the local and remote data tracks: a named, bidirectional message channel.
 */
public abstract class DataTrack {
    protected String name;
}
