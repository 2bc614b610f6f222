package app.contacts

import gg.a_2

open class KoiLogTree : a_2.b_2() {
    override fun j(priority: Int, tag: String?, message: String, t: Throwable?) {
        // Every tag gets the "[KoiMeeter]" prefix, and a null tag becomes "[KoiMeeter]null".
        super.j(priority, "[KoiMeeter]$tag", message, t)
    }

    companion object
}
