/*
 * Wraps a received video track and tracks its renderers. The renderer list changes on the calling
 * thread, while sinks change later on the executor.
 */
package app.rtc.session

import android.util.Log
import com.zendavel.rtc.room.VideoRenderer
import logging.Logger
import java.util.concurrent.ExecutorService
import org.webrtc.VideoTrack

class RemoteVideoTrack2(
    override val name: String,
    override var executorService: ExecutorService,
    override var videoTrack: VideoTrack
) : BaseVideoSink()  {

    override fun addRenderer(renderer: VideoRenderer) {
        // A renderer already listed is ignored, so each sink is added once; errors from addSink
        // are logged, not thrown.
        if (!renderers.contains(renderer)) {
            renderers.add(renderer)
            videoTrack?.let {
                executorService?.execute {
                    try {
                        it.addSink(renderer)
                    } catch (e: java.lang.Exception) {
                        Logger.error(Log.getStackTraceString(e))
                    }
                }
            }
        }
    }

    /**
     * Sinks are removed on the executor, after any add that is still queued there.
     */
    override fun removeRenderers() {
        if (renderers.isNotEmpty()) {
            // Copied because the list is cleared right after queuing, so the task would otherwise
            // find it empty.
            val removed = renderers.toList()
            videoTrack?.let {
                executorService?.execute {
                    removed.forEach { renderer -> it.removeSink(renderer) }
                }
            }
            renderers.clear()
        }
    }
}
