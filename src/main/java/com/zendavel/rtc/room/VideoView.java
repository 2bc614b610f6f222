/*
 * A SurfaceViewRenderer that clips its drawing to a rounded rectangle covering the whole view,
 * remembers the mirror setting, and maps VideoScalingType values to RendererCommon scaling types.
 * Renderer events pass through internalRendererEvents, which forwards them to whatever listener
 * setRendererEvents last installed. The clip path is rebuilt on every size change, and also when
 * the corner radius changes after layout. One of the init overloads must run before frames are
 * rendered.
 */
package com.zendavel.rtc.room;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

public class VideoView extends SurfaceViewRenderer {

    /**
     * Optional outside listener; while it is null, renderer events are dropped.
     */
    private RendererCommon.RendererEvents rendererEvents;
    /**
     * Null until the first onSizeChanged; setViewCornerRadius checks it before rebuilding the
     * clip.
     */
    private RectF frameRect;

    private Path clipPath = new Path();
    /**
     * The same radius is used for every corner; 0 gives a plain rectangle.
     */
    private Float cornerRadius = 0f;
    /**
     * Kept here so getMirror can report the last value passed to setMirror.
     */
    private boolean mirror;

    /**
     * Passed to the renderer's init. Because it reads rendererEvents at call time, the listener
     * can be set or replaced after init.
     */
    public RendererCommon.RendererEvents internalRendererEvents = new RendererCommon.RendererEvents() {
        @Override
        public void onFirstFrameRendered() {
            if (rendererEvents != null) {
                rendererEvents.onFirstFrameRendered();
            }
        }

        @Override
        public void onFrameResolutionChanged(int i, int i1, int i2) {
            if (rendererEvents != null) {
                rendererEvents.onFrameResolutionChanged(i, i1, i2);
            }
        }
    };

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    private void updateClipPath() {

        // Eight values, an x/y radius pair for each of the four corners; for example, radius 16
        // gives sixteen for all eight.
        float[] radii = new float[]{
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius};

        clipPath.reset();
        // A clockwise rounded rectangle from 0,0 to the current width and height.
        clipPath.addRoundRect(frameRect, radii, Path.Direction.CW);
        clipPath.close();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Saving before clipping and restoring afterwards keeps the clip from leaking into later
        // drawing on the same canvas.
        int count = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(count);
    }

    @Override
    public void draw(Canvas canvas) {
        int count = canvas.save();
        // Both draw and dispatchDraw clip, covering the view's own drawing and its children's.
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(count);
    }

    @Override
    public void setMirror(boolean mirror) {
        super.setMirror(mirror);
        this.mirror = mirror;
    }

    public boolean getMirror() {
        return mirror;
    }

    @Override
    public void setEnableHardwareScaler(boolean b) {
        super.setEnableHardwareScaler(b);
    }

    public void setZOrder(boolean onTop) {
        // With true, this surface is layered as a media overlay above other surface views beneath
        // it.
        super.setZOrderMediaOverlay(onTop);
    }

    public void init() {
        // Uses the EGL base from EglContextHolder, so the view shares its EGL context with other
        // users of that holder.
        super.init(EglContextHolder.getEglBase().getEglBaseContext(), internalRendererEvents);
    }

    public void init(EglBase sharedContext) {
        super.init(sharedContext.getEglBaseContext(), internalRendererEvents);
    }

    public void setRendererEvents(RendererCommon.RendererEvents rendererEvents) {
        this.rendererEvents = rendererEvents;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A size that grows or stays the same is passed through as reported. If only one dimension
        // shrinks, the else branch is taken.
        if (w >= oldw && h >= oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
        } else {
            // When the view shrinks, report a square old size from the smaller old dimension.
            int size = Math.min(oldw, oldh);
            // For example, shrinking from 1080x1920 to 320x480 passes 1080x1080 as the old size.
            super.onSizeChanged(w, h, size, size);
        }

        // The clip rectangle follows the new size, so the rounded corners stay at the view's
        // edges.
        frameRect = new RectF(0, 0, w, h);
        updateClipPath();
    }

    public void setVideoScalingType(VideoScalingType scalingType) {
        // Any other value, null included, leaves the current scaling type unchanged.
        if (VideoScalingType.SCALE_ASPECT_FIT.equals(scalingType)) {
            setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        } else if (VideoScalingType.SCALE_ASPECT_FILL.equals(scalingType)) {
            setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        } else if (VideoScalingType.SCALE_ASPECT_BALANCED.equals(scalingType)) {
            setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
        }
    }

    public void setViewCornerRadius(float radius) {
        this.cornerRadius = radius;
        // Once laid out, the clip path is rebuilt now rather than on the next size change.
        if (frameRect != null) {
            updateClipPath();
            // Redraws so the new corners appear at once.
            invalidate();
        }
    }

}
