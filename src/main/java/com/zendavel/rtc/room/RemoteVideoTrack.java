/*
 * Wraps a received WebRTC video track so the app can attach renderers to it and switch it on or
 * off. The renderer list, the wrapped track, the executor and the track name are inherited fields
 * set by the constructor. Every call that touches the native track's sinks or enabled flag is
 * queued on the executor, except `clearRenderers` and `isEnabled`, which act on the calling
 * thread.
 */
package com.zendavel.rtc.room;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class RemoteVideoTrack extends VideoTrack {
    private static final RtcLogger logger = RtcLogger.getInstance(RemoteVideoTrack.class);

    /**
     * The name passed here is stored as the track id and returned by `getName`.
     */
    RemoteVideoTrack(org.webrtc.VideoTrack videoTrack, ExecutorService executorService, String name) {
        this.track = videoTrack;
        this.executor = executorService;
        this.trackId = name;
    }

    private void removeRenderSink(VideoRenderer videoRenderer) {
        this.track.removeSink(videoRenderer);
    }

    private void setTrackEnabled(boolean enabled) {
        this.track.setEnabled(enabled);
    }

    private void addRenderSink(VideoRenderer videoRenderer) {
        this.track.addSink(videoRenderer);
    }

    @Override
    public void addRenderer(VideoRenderer videoRenderer) {
        logger.debug("addRenderer");
        // Adding a renderer that is already in the list does nothing, so each renderer is attached
        // as a sink at most once.
        if (!this.renderers.contains(videoRenderer)) {
            this.renderers.add(videoRenderer);
            if (this.track != null) {
                // The sink is attached later on the executor, so frames may not reach the renderer
                // until that task runs.
                this.executor.execute(() -> RemoteVideoTrack.this.addRenderSink(videoRenderer));
            }
        }
    }

    /**
     * Detaches every renderer from the track and clears its target, all on the calling thread. It
     * then drops the list by setting the field to null. An empty or already null list is left as
     * it is.
     */
    void clearRenderers() {
        List<VideoRenderer> list = this.renderers;
        if (list != null && !list.isEmpty()) {
            for (VideoRenderer videoRenderer : this.renderers) {
                this.track.removeSink(videoRenderer);
                videoRenderer.setTarget(null);
            }
            this.renderers.clear();
            this.renderers = null;
        }
    }

    @Override
    public void enable(boolean enabled) {
        if (this.track != null) {
            // The change is only queued, so `isEnabled` may still report the old state until the
            // executor runs it.
            this.executor.execute(() -> RemoteVideoTrack.this.setTrackEnabled(enabled));
        }
    }

    public String getName() {
        return this.trackId;
    }

    @Override
    public boolean isEnabled() {
        return this.track.enabled();
    }

    @Override
    public void removeRenderer(VideoRenderer videoRenderer) {
        logger.debug("removeRenderer");
        // Removing a renderer that was never added does nothing; otherwise the sink is detached
        // later on the executor.
        if (this.renderers.contains(videoRenderer)) {
            this.renderers.remove(videoRenderer);
            if (this.track != null) {
                this.executor.execute(() -> RemoteVideoTrack.this.removeRenderSink(videoRenderer));
            }
        }
    }
}
