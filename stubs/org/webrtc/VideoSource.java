// Stand-in for org.webrtc (the native media engine is not available here).
// A video source made by PeerConnectionFactory. Frames given to its capturer observer are passed
// to every VideoTrack created from it; output format requests are ignored.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource {
    private final List<VideoTrack> tracks = new CopyOnWriteArrayList<>();

    private final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
        }

        @Override
        public void onCapturerStopped() {
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            for (VideoTrack track : tracks) {
                track.deliverFrame(frame);
            }
        }
    };

    public VideoSource() {
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    public void adaptOutputFormat(int width, int height, int fps) {
    }

    public void dispose() {
        tracks.clear();
    }

    void addTrack(VideoTrack track) {
        tracks.add(track);
    }
}
