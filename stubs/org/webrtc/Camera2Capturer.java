// Stand-in for org.webrtc (the native media engine is not available here).
// A camera capturer of the stand-in device (see Camera2Enumerator). Like every stand-in capturer it
// records whether it is capturing and tells its observer when capture starts and stops, but
// produces no frames. switchCamera moves to the device's other camera at once and reports it on
// the calling thread.
package org.webrtc;


public class Camera2Capturer extends FramelessCapturer implements CameraVideoCapturer {
    private String deviceName;

    Camera2Capturer(String deviceName) {
        this.deviceName = deviceName;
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


    /** Stand-in only: the camera now used. */
    public synchronized String getDeviceName() {
        return deviceName;
    }
}
