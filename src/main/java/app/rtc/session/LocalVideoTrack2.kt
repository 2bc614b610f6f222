package app.rtc.session

import android.content.Context
import logging.Logger
import java.util.concurrent.ExecutorService
import org.webrtc.VideoCapturer
import org.webrtc.VideoTrack
import rtc.VideoCaptureOptions

/**
 * A local video track fed by one capturer (camera or screen) in the given capture format. The
 * WebRTC track is attached when the publisher creates it and gets the latest wished state then;
 * until then setEnabled() only records the wish. Turning the attached track off also stops its
 * capturer, and turning it on starts it again.
 */
class LocalVideoTrack2(
    private val context: Context,
    val name: String,
    val captureFormat: VideoCaptureOptions,
    val capturer: VideoCapturer,
    private var enabled: Boolean
) {
    var videoTrack: VideoTrack? = null
        private set
    private var executor: ExecutorService? = null

    fun attachTrack(track: VideoTrack, executor: ExecutorService) {
        Logger.debug("attachTrack $name")
        videoTrack = track
        this.executor = executor
        track.setEnabled(enabled)
    }

    fun isEnabled(): Boolean {
        return videoTrack?.enabled() ?: false
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        val track = videoTrack ?: return
        track.setEnabled(enabled)
        if (enabled) {
            capturer.startCapture(captureFormat.resolution.width, captureFormat.resolution.height, captureFormat.fps)
        } else {
            capturer.stopCapture()
        }
    }

    /**
     * Disposes the capturer (which stops it) and the WebRTC track.
     */
    fun release() {
        capturer.dispose()
        videoTrack?.dispose()
        videoTrack = null
    }
}
