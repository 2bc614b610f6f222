/*
 * Holds call flags shared across the process in a singleton: whether a call is in progress and
 * which RtcArch is in use. Each is kept in an atomic, so any thread can read or replace it.
 */
package app.call2

import logging.Logger
import app.rtc.RtcArch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

object CallState {
    private val calling: AtomicBoolean = AtomicBoolean()
    private val architectureRef: AtomicReference<RtcArch> = AtomicReference()

    fun isCalling(): Boolean {
        Logger.i("isCalling ${calling.get()}")
        return calling.get()
    }

    fun setCalling(calling: Boolean) {
        Logger.i("cur isCalling ${this.calling.get()}")
        this.calling.set(calling)
        Logger.i("set isCalling to ${this.calling.get()}")
    }

    fun getArchitecture(): RtcArch {
        Logger.i("Current WebRTC Architecture: $architectureRef")
        // Returns whatever was last set; before any setArchitecture call the reference holds null.
        return architectureRef.get()
    }

    fun setArchitecture(rtcArch: RtcArch) {
        Logger.i("Current WebRTC Architecture: $architectureRef")
        architectureRef.set(rtcArch)
        Logger.i("Set WebRTC Architecture: $architectureRef")
    }
}
