// Stand-in for org.webrtc (the native media engine is not available here).
// The part the stand-in's capturers share: it records whether it is capturing and tells its
// observer when capture starts and stops, but produces no frames.
package org.webrtc;

import android.content.Context;

abstract class FramelessCapturer implements VideoCapturer {
    private CapturerObserver capturerObserver;
    private boolean capturing;
    protected boolean disposed;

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

    /** Stand-in only: true between startCapture and stopCapture. */
    public synchronized boolean isCapturing() {
        return capturing;
    }
}
