/*
 * Shows a non-cancelable progress dialog from a fixed layout and dialog style, added only when no
 * fragment with the given tag is attached.
 */
package com.zendavel.koimeeter.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zendavel.koimeeter.R

class ProgressDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(this.requireContext(), R.style.My_Theme_AppCompat_Dialog)
        dialog.setContentView(R.layout.dialog_layout_progress)
        return dialog
    }

    /**
     * Replaces the standard show with a plain add and commit, guarded by a lookup on the caller's
     * tag.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        if (manager.findFragmentByTag(tag) == null) {
            manager.beginTransaction().apply {
                add(this@ProgressDialogFragment, tag)
                commit()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }
}
