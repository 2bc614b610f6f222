package app.rtc.session

import android.content.Context
import logging.Logger
import java.util.concurrent.ExecutorService
import org.webrtc.AudioTrack

/**
 * A microphone track of the local publisher. It starts enabled; the WebRTC track is attached
 * when the publisher's peer connection creates it, and until then isEnabled() is false and
 * setEnabled() only records the wish.
 */
class LocalAudioTrack2(
    private val context: Context,
    val name: String,
    val options: AudioProcessingOptions
) {
    var audioTrack: AudioTrack? = null
        private set
    private var enabled = true
    private var executor: ExecutorService? = null

    fun attachTrack(track: AudioTrack, executor: ExecutorService) {
        Logger.debug("attachTrack $name")
        audioTrack = track
        this.executor = executor
        track.setEnabled(enabled)
    }

    fun isEnabled(): Boolean {
        return audioTrack?.enabled() ?: false
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        audioTrack?.setEnabled(enabled)
    }
}
