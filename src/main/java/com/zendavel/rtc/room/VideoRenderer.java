/*
 * Forwards each video frame to a replaceable target sink and drops frames while no target is set.
 * Both methods lock the instance, so a target change never overlaps a frame delivery.
 */
package com.zendavel.rtc.room;

import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

public class VideoRenderer implements VideoSink {

    private VideoSink target;

    @Override
    synchronized public void onFrame(VideoFrame frame) {
        if (target == null) {
            return;
        }

        target.onFrame(frame);
    }

    synchronized public void setTarget(VideoSink target) {
        this.target = target;
    }

}
