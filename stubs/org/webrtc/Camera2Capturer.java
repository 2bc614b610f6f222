// Stand-in for org.webrtc (the native media engine is not available here).
// A camera capturer of the stand-in device (see Camera2Enumerator). Like ScreenCapturerAndroid it
// records whether it is capturing and tells its observer when capture starts and stops, but
// produces no frames. switchCamera moves to the device's other camera at once and reports it on
// the calling thread.
package org.webrtc;

import android.content.Context;

public class Camera2Capturer implements CameraVideoCapturer {
    private String deviceName;
    private CapturerObserver capturerObserver;
    private boolean capturing;
    private boolean disposed;

    Camera2Capturer(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public synchronized void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context,
            CapturerObserver capturerObserver) {
        this.capturerObserver = capturerObserver;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        if (disposed || capturing) {
            return;
        }
        capturing = true;
        if (capturerObserver != null) {
            capturerObserver.onCapturerStarted(true);
        }
    }

    @Override
    public synchronized void stopCapture() {
        if (!capturing) {
            return;
        }
        capturing = false;
        if (capturerObserver != null) {
            capturerObserver.onCapturerStopped();
        }
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
    }

    @Override
    public synchronized void dispose() {
        stopCapture();
        disposed = true;
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        boolean isFront;
        synchronized (this) {
            if (disposed) {
                if (switchEventsHandler != null) {
                    switchEventsHandler.onCameraSwitchError("Capturer is disposed.");
                }
                return;
            }
            deviceName = Camera2Enumerator.FRONT_DEVICE_NAME.equals(deviceName) ? "0" : Camera2Enumerator.FRONT_DEVICE_NAME;
            isFront = Camera2Enumerator.FRONT_DEVICE_NAME.equals(deviceName);
        }
        if (switchEventsHandler != null) {
            switchEventsHandler.onCameraSwitchDone(isFront);
        }
    }

    /** Stand-in only: true between startCapture and stopCapture. */
    public synchronized boolean isCapturing() {
        return capturing;
    }

    /** Stand-in only: the camera now used. */
    public synchronized String getDeviceName() {
        return deviceName;
    }
}
