// Stand-in for org.webrtc (the native media engine is not available here).
// A video track (see MediaStreamTrack) that keeps its sinks; frames from its VideoSource reach them
// while it is enabled. The engine's frames (sent or received) are not handed to the sinks.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {
    private final List<VideoSink> sinks = new CopyOnWriteArrayList<>();

    public VideoTrack(String id) {
        super(id, VIDEO_TRACK_KIND);
    }

    VideoTrack(String id, dev.onvoid.webrtc.media.MediaStreamTrack engineTrack) {
        super(id, VIDEO_TRACK_KIND, engineTrack);
    }

    public void addSink(VideoSink sink) {
        if (sink != null && !sinks.contains(sink)) {
            sinks.add(sink);
        }
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    @Override
    public void dispose() {
        sinks.clear();
    }

    void deliverFrame(VideoFrame frame) {
        if (!enabled()) {
            return;
        }
        for (VideoSink sink : sinks) {
            sink.onFrame(frame);
        }
    }
}
