package com.zendavel.koimeeter.main

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.shadows.ShadowDialog

/** What the user sees and taps: views found by their text. */
object Screen {

    fun find(root: View, text: String): TextView? {
        if (!root.isShown) return null
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Every view shown under [root]. */
    fun all(root: View): List<View> = if (!root.isShown) emptyList() else
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { all(root.getChildAt(it)) } else emptyList()

    fun has(root: View, text: String) = find(root, text) != null

    /** Taps the view showing [text], or the nearest parent that takes taps. */
    fun tap(root: View, text: String) {
        var view: View = find(root, text) ?: error("\"$text\" is not on screen")
        while (!view.isClickable && view.parent is View) view = view.parent as View
        view.performClick()
        SignedIn.idle()
    }

    /** Holds a finger on the view showing [text], or on the nearest parent that takes long taps. */
    fun longTap(root: View, text: String) {
        var view: View = find(root, text) ?: error("\"$text\" is not on screen")
        while (!view.isLongClickable && view.parent is View) view = view.parent as View
        view.performLongClick()
        SignedIn.idle()
    }

    /** The window of the dialog shown last. */
    fun dialog(): View = ShadowDialog.getLatestDialog().window!!.decorView

    fun dialogShows(text: String) = ShadowDialog.getLatestDialog()?.let { it.isShowing && has(it.window!!.decorView, text) } == true
}
