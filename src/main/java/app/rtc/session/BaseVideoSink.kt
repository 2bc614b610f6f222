package app.rtc.session

import com.zendavel.rtc.room.VideoRenderer

abstract class BaseVideoSink {
    /**
     * Entries may be null; subclasses decide how addRenderer fills this list.
     */
    protected val renderers: MutableList<VideoRenderer?> = ArrayList<VideoRenderer?>()

    abstract fun addRenderer(renderer: VideoRenderer?)
}
