package com.zendavel.rtc.room;

import android.content.Context;

import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;

/**
 * Opens the device camera for a LocalVideoTrack: the front camera if there is one, otherwise the
 * first other camera.
 */
public class CameraCaptureManager {
    private static final RtcLogger logger = RtcLogger.getInstance(CameraCaptureManager.class);
    private CameraVideoCapturer videoCapturer;

    public CameraCaptureManager(Context context) {
        CameraEnumerator enumerator = new Camera2Enumerator(context);
        for (String deviceName : enumerator.getDeviceNames()) {
            if (enumerator.isFrontFacing(deviceName)) {
                this.videoCapturer = enumerator.createCapturer(deviceName, null);
                if (this.videoCapturer != null) {
                    logger.debug("Front camera " + deviceName);
                    return;
                }
            }
        }
        for (String deviceName : enumerator.getDeviceNames()) {
            if (!enumerator.isFrontFacing(deviceName)) {
                this.videoCapturer = enumerator.createCapturer(deviceName, null);
                if (this.videoCapturer != null) {
                    logger.debug("Camera " + deviceName);
                    return;
                }
            }
        }
        // Without a camera videoCapturer stays null, which getVideoCapturer then wraps.
        logger.errorMessage("No camera found.");
    }

    /**
     * @return The camera as the capture source of a LocalVideoTrack.
     */
    public CaptureSource getVideoCapturer() {
        return new VideoCapturerWrapper(this.videoCapturer);
    }

    /**
     * Switches to the device's next camera; the listener is told which way it faces, or why it
     * could not switch.
     */
    public void switchCamera(final Listener.CameraSwitchListener listener) {
        if (this.videoCapturer == null) {
            listener.onCameraSwitchError("No camera to switch.");
            return;
        }
        this.videoCapturer.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean isFrontCamera) {
                listener.onCameraSwitchDone(isFrontCamera);
            }

            @Override
            public void onCameraSwitchError(String errorDescription) {
                listener.onCameraSwitchError(errorDescription);
            }
        });
    }
}
