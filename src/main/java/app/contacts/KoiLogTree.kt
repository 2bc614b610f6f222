/*
 * Forwards each log to Timber's DebugTree with [KoiMeeter] prefixed to the tag; a null tag becomes
 * [KoiMeeter]null.
 */
package app.contacts

import timber.log.Timber

open class KoiLogTree : Timber.DebugTree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        super.log(priority, "[KoiMeeter]$tag", message, t)
    }

    companion object
}
