/*
 * Abstract base for video tracks. It holds a track id, the WebRTC track, an executor and a list of
 * renderers that subclasses manage through enable, addRenderer and removeRenderer.
 */
package com.zendavel.rtc.room;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public abstract class VideoTrack implements Toggleable {

    protected ExecutorService executor;
    protected String trackId;
    protected org.webrtc.VideoTrack track;
    protected List<VideoRenderer> renderers = new ArrayList<>();

    @Override
    public abstract boolean isEnabled();

    public abstract void enable(final boolean enabled);

    public abstract void addRenderer(final VideoRenderer renderer);

    public abstract void removeRenderer(final VideoRenderer renderer);

}
