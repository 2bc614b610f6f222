// Stand-in for org.webrtc (the native media engine is not available here).
// Told by a VideoCapturer when capture starts or stops and when a frame is captured.
package org.webrtc;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
