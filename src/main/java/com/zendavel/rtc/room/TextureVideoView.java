/*
 * Video rendering view that clips its drawing to a rounded rectangle and relays renderer events to
 * a listener the app can set or swap at any time. `init` hands the base renderer the
 * `internalRendererEvents` relay, which forwards to the current `rendererEvents` if one is set.
 * The clip path is rebuilt from the view bounds and corner radius on each size change.
 * `dispatchDraw` applies that path around the base drawing. Scaling and mirroring are passed
 * through to the base class, and the mirror flag is also kept locally for `getMirror`.
 */
package com.zendavel.rtc.room;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.zendavel.rtc.room.DataBindingBase;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;

public class TextureVideoView extends DataBindingBase {
    private Path clipPath = new Path();
    private Float cornerRadius = Float.valueOf(0.0f);
    /**
     * Given to the base renderer at init, so a listener set or replaced later with
     * `setRendererEvents` still receives events; with none set, events are dropped.
     */
    public RendererCommon.RendererEvents internalRendererEvents = new RendererCommon.RendererEvents() {
        @Override
        public void onFirstFrameRendered() {
            if (rendererEvents != null) {
                rendererEvents.onFirstFrameRendered();
            }
        }

        @Override
        public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
            if (rendererEvents != null) {
                rendererEvents.onFrameResolutionChanged(videoWidth, videoHeight, rotation);
            }
        }
    };
    private boolean mirror;
    private RendererCommon.RendererEvents rendererEvents;
    private RectF viewRect;

    public TextureVideoView(Context context) {
        super(context);
    }

    public TextureVideoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private void updateClipPath() {
        Float radius = this.cornerRadius;
        // `Path.addRoundRect` takes an x and y radius for each of the four corners, so eight equal
        // values give uniform rounded corners.
        float[] radii = {radius.floatValue(), radius.floatValue(), radius.floatValue(), radius.floatValue(), radius.floatValue(), radius.floatValue(), radius.floatValue(), radius.floatValue()};
        this.clipPath.reset();
        this.clipPath.addRoundRect(this.viewRect, radii, Path.Direction.CW);
        this.clipPath.close();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Saving and restoring around the clip confines it to this view's own drawing and leaves
        // the canvas as it was for later drawing.
        int save = canvas.save();
        canvas.clipPath(this.clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }

    public boolean getMirror() {
        return this.mirror;
    }

    public void init() {
        // Uses the EGL context shared through `EglContextHolder`; the overload below takes a
        // caller-supplied one.
        init(EglContextHolder.getEglBase().getEglBaseContext(), this.internalRendererEvents);
    }

    public void init(EglBase eglBase) {
        init(eglBase.getEglBaseContext(), this.internalRendererEvents);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // When either side shrinks, the base class gets the smaller old side for both old sizes.
        // Example: 400x300 shrinking to 200x300 passes 200, 300, 300, 300.
        if (w < oldw || h < oldh) {
            int min = Math.min(oldw, oldh);
            super.onSizeChanged(w, h, min, min);
        } else {
            super.onSizeChanged(w, h, oldw, oldh);
        }
        // The clip rectangle always covers the full new view size from the top-left corner.
        this.viewRect = new RectF(0.0f, 0.0f, (float) w, (float) h);
        updateClipPath();
    }

    @Override
    public void setEnableHardwareScaler(boolean enabled) {
        super.setEnableHardwareScaler(enabled);
    }

    @Override
    public void setMirror(boolean mirror) {
        super.setMirror(mirror);
        this.mirror = mirror;
    }

    public void setRendererEvents(RendererCommon.RendererEvents events) {
        this.rendererEvents = events;
    }

    public void setVideoScalingType(VideoScalingType videoScalingType) {
        RendererCommon.ScalingType scalingType;
        if (VideoScalingType.SCALE_ASPECT_FIT.equals(videoScalingType)) {
            scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
        } else if (VideoScalingType.SCALE_ASPECT_FILL.equals(videoScalingType)) {
            scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
        } else if (VideoScalingType.SCALE_ASPECT_BALANCED.equals(videoScalingType)) {
            scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
        } else {
            return;
        }
        setScalingType(scalingType);
    }

    public void setViewCornerRadius(float radius) {
        // Only stored; the clip path uses the new radius after the next `onSizeChanged`.
        this.cornerRadius = Float.valueOf(radius);
    }
}
