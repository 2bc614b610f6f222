// Stand-in for org.webrtc (the native media engine is not available here).
// Receives video frames from a VideoTrack.
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
