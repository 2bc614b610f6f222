// Stand-in for org.webrtc (the native media engine is not available here).
// The device has two cameras: "0" faces back and "1" faces front. Their capturers record whether
// they are capturing and tell their observer when capture starts and stops; they produce no
// frames. switchCamera moves to the other camera and reports which way it faces.
package org.webrtc;

import android.content.Context;

public class Camera2Enumerator implements CameraEnumerator {
    private static final String BACK = "0";
    private static final String FRONT = "1";

    public Camera2Enumerator(Context context) {
    }

    public static boolean isSupported(Context context) {
        return true;
    }

    @Override
    public String[] getDeviceNames() {
        return new String[] {BACK, FRONT};
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return FRONT.equals(deviceName);
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return BACK.equals(deviceName);
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName,
            CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        if (!BACK.equals(deviceName) && !FRONT.equals(deviceName)) {
            return null;
        }
        return new Capturer(deviceName, eventsHandler);
    }

    private static class Capturer implements CameraVideoCapturer {
        private final CameraEventsHandler eventsHandler;
        private String deviceName;
        private CapturerObserver capturerObserver;
        private boolean capturing;
        private boolean disposed;

        Capturer(String deviceName, CameraEventsHandler eventsHandler) {
            this.deviceName = deviceName;
            this.eventsHandler = eventsHandler;
        }

        @Override
        public synchronized void initialize(SurfaceTextureHelper surfaceTextureHelper,
                Context context, CapturerObserver capturerObserver) {
            this.capturerObserver = capturerObserver;
        }

        @Override
        public synchronized void startCapture(int width, int height, int framerate) {
            if (disposed || capturing) {
                return;
            }
            capturing = true;
            if (eventsHandler != null) {
                eventsHandler.onCameraOpening(deviceName);
            }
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
            if (eventsHandler != null) {
                eventsHandler.onCameraClosed();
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
        public synchronized void switchCamera(CameraSwitchHandler switchEventsHandler) {
            if (disposed) {
                if (switchEventsHandler != null) {
                    switchEventsHandler.onCameraSwitchError("Camera is disposed.");
                }
                return;
            }
            deviceName = FRONT.equals(deviceName) ? BACK : FRONT;
            if (switchEventsHandler != null) {
                switchEventsHandler.onCameraSwitchDone(FRONT.equals(deviceName));
            }
        }
    }
}
