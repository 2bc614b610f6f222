package com.zendavel.rtc.room;

import org.webrtc.VideoCapturer;

/**
 * A source of captured video for a LocalVideoTrack, as handed out by CameraCaptureManager and
 * ScreenCaptureManager.
 */
public interface CaptureSource extends VideoCapturer {
}
