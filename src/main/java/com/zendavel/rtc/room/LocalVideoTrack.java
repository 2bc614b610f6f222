package com.zendavel.rtc.room;

import java.util.List;
import java.util.concurrent.ExecutorService;

import com.zendavel.rtc.room.CaptureSource;

import org.webrtc.MediaStreamTrack;
import org.webrtc.VideoCapturer;

/**
 * LocalVideoTrack represents the video data captured from a local camera, file
 * or other source.<br>
 * After connecting to a room you can:
 * <ul>
 * <li>Add a renderer that will receive the captured video</li>
 * <li>Enable/disable video (i.e., mute the camera)</li>
 * </ul>
 */
public class LocalVideoTrack extends VideoTrack {
    private static final RtcLogger logger = RtcLogger.getInstance(LocalVideoTrack.class);
    VideoConstraints constraints;
    private boolean initiallyEnabled;

    private VideoCapturerWrapper capturer;
    private EnabledListener listener;

    /**
     * Creates a video track with default constraints.
     * @param enable If true track starts enabled when created (e.g., as soon as a room is
     * connected), otherwise its disabled.
     * @param source the {@link CaptureSource} which generates this {@link LocalVideoTrack}
     * @param name The name to be assigned to this video track.
     * @hide
     */
    public LocalVideoTrack(
        boolean enable,
        CaptureSource source,
        String name) {
        this.initialize(enable, source, name, (VideoConstraints) null);
    }

    /**
     * Creates a video track with custom constraints.
     * @param enable If true track starts enabled when created (e.g., as soon as a room is
     * connected), otherwise its disabled.
     * @param source the {@link CaptureSource} which generates this {@link LocalVideoTrack}
     * @param name The name to be assigned to this video track.
     * @param constraints The custom video constraints for this track.
     * @hide
     */
    public LocalVideoTrack(
        boolean enable,
        CaptureSource source,
        String name,
        VideoConstraints constraints) {
        this.initialize(enable, source, name, constraints);
    }

    private void initialize(
        boolean enable,
        CaptureSource source,
        String name,
        VideoConstraints constraints) {
        this.initiallyEnabled = enable;
        // The cast requires the source to be a VideoCapturerWrapper; any other CaptureSource
        // throws ClassCastException here.
        this.capturer = (VideoCapturerWrapper) source;
        this.trackId = name;

        // Null constraints become builder defaults; enable() reads the capture resolution from
        // them.
        if (constraints == null) {
            this.constraints = (new VideoConstraints.Builder()).build();
        } else {
            this.constraints = constraints;
        }

    }

    private void removeSink(VideoRenderer renderer) {
        this.track.removeSink(renderer);
    }

    /**
     * Adds the specified VideoRenderer to this video track. Renderers can be added before
     * the internal track is attached; they are then attached together with the track.
     * @param renderer Renderer you want to add to this video track.
     * @hide
     */
    @Override
    public void addRenderer(VideoRenderer renderer) {
        logger.debug("addRenderer");
        // A renderer already in the list is ignored. Without a track it is only recorded, and
        // attachTrack adds it later.
        if (!this.renderers.contains(renderer)) {
            this.renderers.add(renderer);
            if (this.track != null) {
                final VideoRenderer rendererF = renderer;
                this.executor.execute(() -> {
                	this.addSink(rendererF);
                });
            }
        }
    }

	private void addSink(VideoRenderer renderer) {
		this.track.addSink(renderer);
	}
	
    private void addRenderersTo(org.webrtc.VideoTrack videoTrack) {
		for (VideoRenderer renderer : this.renderers)  {
			videoTrack.addSink(renderer);
		}
	}

    /**
     * Requires an attached track whenever renderers exist, since removeSink runs directly on it.
     * Afterwards renderers is null, so no renderer method or attachTrack may be called.
     */
    void dispose() {
        List<VideoRenderer> renderers = this.renderers;
        if (renderers != null && !renderers.isEmpty()) {
            for (VideoRenderer videoRenderer:this.renderers) {
                this.track.removeSink(videoRenderer);
                videoRenderer.setTarget(null);
            }
            this.renderers.clear();
            this.renderers = null;
        }
        // The field is cleared, so a second call skips the capturer.
        VideoCapturerWrapper capturer = this.capturer;
        if (capturer != null) {
            capturer.dispose();
            this.capturer = null;
        }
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
        this.executor.execute(() -> {
            this.setTrackEnabled(enableF);
        });
        EnabledListener listener = this.listener;
        if (listener != null) {
            listener.onEnabledChanged(this.getName(), enable);
        }
        // Capture starts or stops on the calling thread, not the executor, at a fixed 30 frames
        // per second with the width and height from constraints.
        VideoCapturerWrapper capturer = this.capturer;
        if (capturer != null) {
            try {
                if (enable) {
                	capturer.startCapture(
                                this.constraints.getResolution().width, this.constraints.getResolution().height, 30);
                } else {
                	capturer.stopCapture();
                }
            }
            catch (InterruptedException e) {
                logger.errorMessage("" + e);
            }
        }
    }

    public String getName() {
        return this.trackId;
    }

    void attachTrack(org.webrtc.VideoTrack track, ExecutorService executor, EnabledListener listener) {
        logger.debug("initInternalVideoTrack, name: " + this.trackId);
        this.track = track;
        // Applies the starting state, since enable() before attachment does nothing.
        track.setEnabled(this.initiallyEnabled);
        this.executor = executor;
        this.listener = listener;
        // Renderers added before attachment are handed to the new track here, on the executor.
        if (!this.renderers.isEmpty()) {
            executor.execute(() -> {
            	this.addRenderersTo(track);
            });
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isEnabled() {
        MediaStreamTrack track = this.track;
        if (track == null) {
            return false;
        }
        return track.enabled();
    }

    /**
     * Gets capturer assigned to the {@link LocalVideoTrack}
     * @return capturer
     */
    VideoCapturer getCapturer() {
    	// Null when no capturer was given or after dispose.
    	VideoCapturerWrapper capturer = this.capturer;
    	if (capturer != null) {
    		return capturer.getCapturer();
    	}
    	else {
    		return null;
    	}
    }
    
    /**
     * @hide
     */
    org.webrtc.VideoTrack getWebrtcTrack() {
        return this.track;
    }

    /**
     * Removes the specified VideoRenderer from this video track.
     * @param renderer Renderer to be removed.
     * @hide
     */
    @Override
    public void removeRenderer(VideoRenderer renderer) {
        logger.debug("removeRenderer");
        // A renderer not in the list is ignored; without a track only the list changes.
        if (this.renderers.contains(renderer)) {
        	this.renderers.remove(renderer);
            if (this.track != null) {
                final VideoRenderer rendererF = renderer;
                this.executor.execute(() -> {
                	this.removeSink(rendererF);
                });
            }
        }
    }

    interface EnabledListener {
        void onEnabledChanged(String name, boolean enabled);
    }
}
