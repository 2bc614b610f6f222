// Stand-in for org.webrtc (the native media engine is not available here).
// A plain SurfaceView that acts as a VideoSink: it draws nothing, stores its scaling type and
// mirror flag, and reports the first frame and frame-size changes to its RendererEvents, on the
// thread that delivers the frame. Frames are dropped unless init has been called.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private RendererCommon.RendererEvents rendererEvents;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private boolean mirror;
    private boolean initialized;
    private boolean firstFrameRendered;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        synchronized (this) {
            this.rendererEvents = rendererEvents;
            initialized = true;
            firstFrameRendered = false;
            frameWidth = 0;
            frameHeight = 0;
            frameRotation = 0;
        }
    }

    public void release() {
        synchronized (this) {
            initialized = false;
            rendererEvents = null;
        }
    }

    public void setMirror(boolean mirror) {
        synchronized (this) {
            this.mirror = mirror;
        }
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        synchronized (this) {
            this.scalingType = scalingType;
        }
    }

    /** Accepted and ignored: nothing is drawn. */
    public void setEnableHardwareScaler(boolean enabled) {
    }

    /** Stand-in only: the last scaling type set. */
    public synchronized RendererCommon.ScalingType getScalingType() {
        return scalingType;
    }

    /** Stand-in only: the last mirror flag set. */
    public synchronized boolean isMirror() {
        return mirror;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        RendererCommon.RendererEvents events;
        boolean first;
        boolean resized;
        synchronized (this) {
            if (!initialized) {
                return;
            }
            events = rendererEvents;
            first = !firstFrameRendered;
            firstFrameRendered = true;
            resized = frame.getWidth() != frameWidth || frame.getHeight() != frameHeight
                    || frame.getRotation() != frameRotation;
            frameWidth = frame.getWidth();
            frameHeight = frame.getHeight();
            frameRotation = frame.getRotation();
        }
        if (events == null) {
            return;
        }
        if (first) {
            events.onFirstFrameRendered();
        }
        if (resized) {
            events.onFrameResolutionChanged(frame.getWidth(), frame.getHeight(), frame.getRotation());
        }
    }
}
