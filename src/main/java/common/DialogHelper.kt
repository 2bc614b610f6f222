package common

import android.content.DialogInterface
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.navigation.fragment.findNavController
import com.zendavel.koimeeter.dialog.MessageDialog

/**
 * Message dialogs shown over a fragment, and the results a dialog or a screen hands back to the
 * screen below it on the navigation back stack.
 */
object DialogHelper {

    private const val KEY_DIALOG_RESULT = "dialog_result"

    /**
     * Shows [message] with one OK button; the listener, if any, runs before the dialog closes.
     */
    fun showMessage(
        fragment: Fragment,
        message: String,
        cancelable: Boolean = true,
        title: String? = null,
        dismissListener: DialogInterface.OnClickListener? = null
    ) {
        MessageDialog.Builder()
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(fragment.getString(android.R.string.ok), dismissListener)
            .setCancelable(cancelable)
            .show(fragment.parentFragmentManager)
    }

    /**
     * The last result sent to [fragment]'s back-stack entry, null when it is not on one.
     */
    fun getDialogResultLiveData(fragment: Fragment): LiveData<String>? =
        fragment.findNavController().currentBackStackEntry?.savedStateHandle
            ?.getLiveData<String>(KEY_DIALOG_RESULT)

    /**
     * Drops the stored result, so a recreated view does not handle it again.
     */
    fun clearDialogResult(fragment: Fragment) {
        fragment.findNavController().currentBackStackEntry?.savedStateHandle
            ?.remove<String>(KEY_DIALOG_RESULT)
    }

    /**
     * Hands [result] to the screen below [fragment] on the back stack.
     */
    fun sendResult(fragment: Fragment, result: String) {
        fragment.findNavController().previousBackStackEntry?.savedStateHandle
            ?.set(KEY_DIALOG_RESULT, result)
    }
}

fun Fragment.showMessage(
    message: String,
    cancelable: Boolean = true,
    title: String? = null,
    dismissListener: DialogInterface.OnClickListener? = null
) = DialogHelper.showMessage(this, message, cancelable, title, dismissListener)

fun Fragment.sendResult(result: String) = DialogHelper.sendResult(this, result)
