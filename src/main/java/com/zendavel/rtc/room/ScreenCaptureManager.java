/*
 * Builds a screen capturer from the result of a MediaProjection permission request and reports
 * errors to a listener. When permission was not granted, no capturer is made and the error is
 * reported at once.
 */
package com.zendavel.rtc.room;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;

import com.zendavel.rtc.room.CaptureSource;

import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.VideoCapturer;

public class ScreenCaptureManager {
    private static final RtcLogger logger = RtcLogger.getInstance(CameraCaptureManager.class);
    private VideoCapturer videoCapturer = null;

    public ScreenCaptureManager(Context context, int mediaProjectionRequestPermissionResultCode, Intent mediaProjectionRequestPermissionResultData, final Listener listener) {
        // `-1` is Android's `Activity.RESULT_OK`; any other result code is treated as a denied
        // permission and leaves `videoCapturer` null.
        if (mediaProjectionRequestPermissionResultCode != -1) {
            listener.onScreenCaptureError("MediaProjection permissions must be granted to start ScreenCapturer");
            return;
        }
        // When the projection stops, the listener is told the user revoked screen capture.
        this.videoCapturer = new ScreenCapturerAndroid(mediaProjectionRequestPermissionResultData, new MediaProjection.Callback() {
            @Override
            public void onStop() {
                listener.onScreenCaptureError("User revoked permission to capture the screen.");
            }
        });
    }

    public CaptureSource getVideoCapturer() {
        // Wraps whatever capturer is held, including null when permission was refused.
        return new VideoCapturerWrapper(this.videoCapturer);
    }

    public interface Listener {
        void onFirstFrameAvailable();

        void onScreenCaptureError(String message);
    }
}
