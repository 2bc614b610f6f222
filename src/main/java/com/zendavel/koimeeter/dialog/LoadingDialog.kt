/*
 * Shows a non-cancelable loading dialog from a fixed layout and style, added at most once per
 * FragmentManager under its own tag.
 */
package com.zendavel.koimeeter.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zendavel.koimeeter.R

class LoadingDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(this.requireContext(), R.style.LoadingDialogStyle)
        dialog.setContentView(R.layout.dialog_loading)
        return dialog
    }

    /**
     * The passed tag is ignored and TAG is used for both lookup and add, so calling show while one
     * is attached does nothing.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        if (manager.findFragmentByTag(TAG) == null) {
            manager.beginTransaction().apply {
                add(this@LoadingDialog, TAG)
                commit()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }


    companion object {
        private const val TAG = "LoadingDialog"
    }
}
