// Stand-in for org.webrtc (the native media engine is not available here).
// The stand-in device has two cameras: "0" faces back and "1" faces front.
package org.webrtc;

import android.content.Context;

public class Camera2Enumerator implements CameraEnumerator {
    static final String[] DEVICE_NAMES = {"0", "1"};
    static final String FRONT_DEVICE_NAME = "1";

    public Camera2Enumerator(Context context) {
    }

    @Override
    public String[] getDeviceNames() {
        return DEVICE_NAMES.clone();
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return FRONT_DEVICE_NAME.equals(deviceName);
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return "0".equals(deviceName);
    }

    /** Returns null for a name that is not one of the device's cameras. */
    @Override
    public CameraVideoCapturer createCapturer(String deviceName,
            CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        for (String name : DEVICE_NAMES) {
            if (name.equals(deviceName)) {
                return new Camera2Capturer(deviceName);
            }
        }
        return null;
    }
}
