package com.zendavel.rtc.room;

import android.content.Context;
import android.util.AttributeSet;

import org.webrtc.SurfaceViewRenderer;

/**
 * Base of TextureVideoView: the WebRTC renderer view that video frames are drawn into.
 */
public class DataBindingBase extends SurfaceViewRenderer {

    public DataBindingBase(Context context) {
        super(context);
    }

    public DataBindingBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
