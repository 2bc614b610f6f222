package screencast

import app.rtc.session.LocalVideoTrack2

/**
 * Told by the screen-cast service when the screen track it made is ready to be published.
 */
interface ScreenCastListener {
    fun onTrackReady(videoTrack: LocalVideoTrack2)
}
