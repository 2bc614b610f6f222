// Stand-in for org.webrtc (the native media engine is not available here).
// A screen capturer that records whether it is capturing and tells its observer when capture
// starts and stops; it produces no frames and never calls the MediaProjection callback.
package org.webrtc;

import android.content.Intent;
import android.media.projection.MediaProjection;

public class ScreenCapturerAndroid extends FramelessCapturer {

    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData,
            MediaProjection.Callback mediaProjectionCallback) {
    }

    @Override
    public boolean isScreencast() {
        return true;
    }

}
