/*
 * Adapts a WebRTC VideoCapturer to the CaptureSource interface by forwarding initialize, start,
 * stop and format-change calls unchanged. It always reports itself as not a screencast. dispose
 * stops and releases the capturer, then clears the field, so a later dispose does nothing while
 * the forwarding methods throw NullPointerException.
 */
package com.zendavel.rtc.room;

import android.content.Context;

import com.zendavel.rtc.room.CaptureSource;

import org.webrtc.CapturerObserver;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;

class VideoCapturerWrapper implements CaptureSource {

    private VideoCapturer capturer;

    VideoCapturerWrapper(VideoCapturer capturer) {
        this.capturer = capturer;
    }

    VideoCapturer getCapturer() {
        return this.capturer;
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    @Override
    public void startCapture(int i, int i1, int i2) {
        // The arguments pass straight through in WebRTC's width, height, frame-rate order.
        capturer.startCapture(i, i1, i2);
    }

    @Override
    public void stopCapture() throws InterruptedException {
        capturer.stopCapture();
    }

    @Override
    public void changeCaptureFormat(int i, int i1, int i2) {
        capturer.changeCaptureFormat(i, i1, i2);
    }

    @Override
    public void dispose() {
        if (capturer != null) {
            try {
                capturer.stopCapture();
            } catch (InterruptedException e) {
                // An interrupted stop is rethrown unchecked, so dispose ends early and capturer
                // stays set.
                throw new RuntimeException(e);
            }
            capturer.dispose();
            capturer = null;
        }

    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver) {
        capturer.initialize(surfaceTextureHelper, context, capturerObserver);
    }

}
