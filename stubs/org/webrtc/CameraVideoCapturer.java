// Stand-in for org.webrtc (the native media engine is not available here).
// A VideoCapturer for a camera that can switch to the device's next camera.
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {
    /** Camera events; the stand-in capturer reports none. */
    interface CameraEventsHandler {
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    void switchCamera(CameraSwitchHandler switchEventsHandler);
}
