/*
 * Drops verbose, debug and info logs unless devMode is on, then forwards the rest to KoiLogTree;
 * devMode is read again on each call.
 */
package app.contacts

import android.content.Context
import android.util.Log

class DevLogTree(private val context: Context) : KoiLogTree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        val preferences = AppPreferences.getInstance(context)
        if (!preferences.devMode && (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO)) {
            return
        }

        super.log(priority, tag, message, t)
    }
}
