package screencast

import android.os.Binder

/**
 * What the screen-cast service hands to the client that binds it. Setting the callback starts
 * the cast; the callback then gets the screen track.
 */
class ScreenCastBinder(private val onCallback: (ScreenCastListener) -> Unit) : Binder() {
    fun setCallback(listener: ScreenCastListener) {
        onCallback(listener)
    }
}
