/*
 * Base for remote video tracks that hand frames from a WebRTC video track to renderers, running
 * work on an executor.
 */
package app.rtc.session

import com.zendavel.rtc.room.VideoRenderer
import java.util.concurrent.ExecutorService
import org.webrtc.VideoTrack

abstract class BaseVideoSink : RemoteTrackBase() {
    /**
     * Protected so subclasses manage it; entries are nullable.
     */
    protected val renderers: MutableList<VideoRenderer?> = ArrayList<VideoRenderer?>()

    abstract var executorService: ExecutorService

    abstract var videoTrack: VideoTrack

    abstract fun addRenderer(renderer: VideoRenderer)

    abstract fun removeRenderers()
}
