/*
 * Shows a message dialog with an optional title and up to two buttons, configured through a
 * parcelable Builder carried in the fragment arguments. Builder.show or newInstance stores the
 * builder under "builder", and onCreate reads it back. onCreateDialog then builds the view from
 * it, hiding the title and any button whose text is null. A button tap calls the matching
 * DialogInterface listener with BUTTON_POSITIVE or BUTTON_NEGATIVE and then dismisses.
 */
package com.zendavel.koimeeter.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zendavel.koimeeter.R
import app.binding.MessageDialogBinding

class MessageDialog : DialogFragment() {

    /**
     * Assigned in onCreate, which the fragment lifecycle runs before onCreateDialog reads it.
     */
    private lateinit var builder: Builder
    private lateinit var binding: MessageDialogBinding

    /**
     * The listener gets the Dialog built in onCreateDialog, not this fragment; dismissal happens
     * whether or not a listener was set.
     */
    private fun onPositiveClicked(dialog: Dialog, view: View) {
        builder.getPositiveListener()?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
        dismiss()
    }

    private fun onNegativeClicked(dialog: Dialog, view: View) {
        builder.getNegativeListener()?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
        dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inflated without a parent because the view becomes the dialog's whole content through
        // setContentView.
        binding = MessageDialogBinding.inflate(LayoutInflater.from(requireContext()))
        val dialog = Dialog(requireContext(), R.style.My_Theme_AppCompat_Dialog)

        // Applied on every dialog creation, so the builder's flag overrides any value set on the
        // fragment earlier.
        isCancelable = builder.isCancelable()
        dialog.setContentView(binding.root)

        // A null title hides both the title and the spacer view; an empty string still shows them.
        if (builder.getTitle() == null) {
            binding.messageTitle.visibility = View.GONE
            binding.messageSpace.visibility = View.GONE
        } else {
            binding.messageTitle.text = builder.getTitle()
        }
        // Always assigned, even when setMessage was never called and the message is null.
        binding.messageContent.text = builder.getMessage()

        // A button appears only when its text was set; its listener is optional, so a button
        // without one just closes the dialog.
        if (builder.getPositiveText() == null) {
            binding.positiveButton.visibility = View.GONE
        } else {
            binding.positiveButton.text = builder.getPositiveText()
            binding.positiveButton.setOnClickListener { onPositiveClicked(dialog, it) }
        }

        if (builder.getNegativeText() == null) {
            binding.negativeButton.visibility = View.GONE
        } else {
            binding.negativeButton.text = builder.getNegativeText()
            binding.negativeButton.setOnClickListener { onNegativeClicked(dialog, it) }
        }

        return dialog
    }

    /**
     * Adds the fragment only when none with this tag is attached, so repeated show calls with the
     * same tag display one dialog.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        if (manager.findFragmentByTag(tag) == null) {
            manager.beginTransaction().apply {
                add(this@MessageDialog, tag)
                commit()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws when the fragment was made without the "builder" argument, so instances must come
        // from newInstance or Builder.
        this.builder = arguments?.getParcelable("builder")!!
    }

    /**
     * Setters return the same instance for chaining; a null text means the matching view is
     * hidden.
     */
    class Builder() : Parcelable {
        private var title: String? = null
        private var message: String? = null
        private var positiveText: String? = null
        private var negativeText: String? = null
        private var positiveListener: DialogInterface.OnClickListener? = null
        private var negativeListener: DialogInterface.OnClickListener? = null
        /**
         * Defaults to true, so back and outside taps can dismiss the dialog unless this is set to
         * false.
         */
        private var cancelable = true

        fun setTitle(text: String?): Builder {
            this.title = text
            return this
        }

        fun setMessage(text: String): Builder {
            this.message = text
            return this
        }

        /**
         * The listener defaults to null; the button still appears, because visibility depends only
         * on the text.
         */
        fun setPositiveButton(text: String, listener: DialogInterface.OnClickListener? = null): Builder {
            this.positiveText = text
            this.positiveListener = listener
            return this
        }

        fun setNegativeButton(text: String, listener: DialogInterface.OnClickListener? = null): Builder {
            this.negativeText = text
            this.negativeListener = listener
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        fun getTitle(): String? = title

        fun getMessage(): String? = message

        fun getPositiveText(): String? = positiveText

        fun getNegativeText(): String? = negativeText

        fun getPositiveListener(): DialogInterface.OnClickListener? = positiveListener

        fun getNegativeListener(): DialogInterface.OnClickListener? = negativeListener

        fun isCancelable(): Boolean = cancelable

        fun build(): MessageDialog = newInstance(this)

        fun show(fragmentManager: FragmentManager, tag: String = "MessageDialog") {
            build().apply {
                // Sets the flag on the fragment before showing; onCreateDialog later assigns the
                // same value from the builder again.
                isCancelable = this@Builder.cancelable
                show(fragmentManager, tag)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        // A marker, the texts and the cancelable flag are parceled; listeners are not written
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
            out.writeString(title)
            out.writeString(message)
            out.writeString(positiveText)
            out.writeString(negativeText)
            // The boolean is written as an int, 1 for true and 0 for false, and read back as true
            // when non-zero.
            out.writeInt(if (cancelable) 1 else 0)
        }

        companion object CREATOR : Parcelable.Creator<Builder> {
            override fun createFromParcel(parcel: Parcel): Builder {
                parcel.readInt()
                // The marker is consumed and the texts and cancelable flag are restored; listeners
                // are not parceled.
                return Builder().apply {
                    // Reads must follow writeToParcel's order: title, message, positive text,
                    // negative text, then the flag.
                    title = parcel.readString()
                    message = parcel.readString()
                    positiveText = parcel.readString()
                    negativeText = parcel.readString()
                    cancelable = parcel.readInt() != 0
                }
            }

            override fun newArray(size: Int): Array<Builder?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object {
        /**
         * Stores the builder under "builder", the key onCreate reads.
         */
        fun newInstance(builder: Builder): MessageDialog {
            val dialog = MessageDialog()
            val bundle = Bundle().apply {
                putParcelable("builder", builder)
            }
            dialog.arguments = bundle

            return dialog
        }
    }
}
