/*
 * Shows a bottom sheet menu whose items, optional tap-to-dismiss title and optional action button
 * come from a Builder held in the fragment arguments. A caller configures the Builder, then build
 * or show wraps it in a Bundle under "builder". onCreate reads the Builder back, and onCreateView
 * wires the layout, adapter and click handlers from it. Item taps return through selectItem, which
 * forwards them to the ItemClickListener and dismisses the sheet.
 */
package com.zendavel.koimeeter.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import ui.dialog.BottomMenuAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zendavel.koimeeter.R
import app.binding.DialogBottomMenuBinding

class BottomMenuDialog : BottomSheetDialogFragment() {

    /**
     * Receives the tapped item's index in the builder's item list and its text, delivered through
     * selectItem.
     */
    interface ItemClickListener {
        fun onItemClick(position: Int, text: String)
    }

    /**
     * Assigned in onCreate from the arguments, so every method that reads it must run after
     * onCreate.
     */
    private lateinit var builder: Builder
    private lateinit var binding: DialogBottomMenuBinding

    /**
     * Attached to the title only when the builder is enabled; it just dismisses and notifies no
     * listener.
     */
    private fun onCancelClicked(view: View) {
        dismiss()
    }

    /**
     * Handles taps on the action button: the builder's OnClickListener receives the button view,
     * then the sheet closes.
     */
    private fun onTitleClicked(view: View) {
        builder.getClickListener()?.onClick(binding.textMenuButton)
        dismiss()
    }

    // Sets the sheet's peek height to the full content height once it is shown
    private fun onDialogShown(di: DialogInterface) {
        (di as BottomSheetDialog).behavior.peekHeight = binding.root.height
        // The new peek height only affects the sheet after another layout pass, so the parent is
        // asked to lay out again.
        binding.root.parent.requestLayout()
    }

    /**
     * Public so the adapter, which is given this dialog, can report a tap; the listener is
     * optional, but the sheet is dismissed either way.
     */
    fun selectItem(position: Int, itemText: String) {
        builder.getListener()?.onItemClick(position, itemText)
        dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogBottomMenuBinding.inflate(inflater, container, false)

        // The layout binding gets the whole builder, so any builder field the layout reads, such
        // as the title, is shown from there instead of being set in code here.
        binding.builder = this.builder
        // With no items set, no adapter is attached and the list stays empty.
        builder.getItems()?.let {
            binding.recyclerMenuItems.apply {
                adapter = BottomMenuAdapter(this@BottomMenuDialog, it)
            }
        }

        if (builder.isEnabled())
            binding.textMenuTitle.setOnClickListener(this::onCancelClicked)

        // An empty button text, the default, leaves the button's text and click handler untouched.
        if (builder.getButtonText().isNotEmpty()) {
            binding.textMenuButton.text = builder.getButtonText()
            binding.textMenuButton.setOnClickListener(this::onTitleClicked)
        }

        // The ?. skips attaching the show listener when no dialog exists.
        dialog?.setOnShowListener(this::onDialogShown)

        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set in onCreate, before the dialog is created, to take effect.
        this.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
        // Throws if the fragment was not made through newInstance, because then no "builder"
        // argument exists.
        this.builder = arguments?.getParcelable("builder")!!
    }

    /**
     * Each setter returns the same instance so calls can be chained; the getters are what the
     * dialog reads.
     */
    class Builder() : Parcelable {
        private var items: List<String>? = null
        /**
         * Only decides whether tapping the title dismisses the sheet; false by default.
         */
        private var enabled = false
        private var listener: ItemClickListener? = null
        private var clickListener: View.OnClickListener? = null
        private var title = ""
        private var buttonText = ""

        fun setItems(items: List<String>): Builder {
            this.items = items
            return this
        }

        fun setListener(listener: ItemClickListener): Builder {
            this.listener = listener
            return this
        }

        /**
         * Text and listener are set together; the button is wired only when the text is non-empty.
         */
        fun setButton(text: String, listener: View.OnClickListener): Builder {
            this.buttonText = text
            this.clickListener = listener
            return this
        }

        fun setEnabled(enable: Boolean): Builder {
            this.enabled = enable
            return this
        }

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun getItems(): List<String>? = items

        fun getListener(): ItemClickListener? = listener

        fun getClickListener(): View.OnClickListener? = clickListener

        fun isEnabled(): Boolean = enabled

        fun getTitle(): String = title

        fun getButtonText(): String = buttonText

        fun build(): BottomMenuDialog {
            return newInstance(this)
        }

        /**
         * Builds a new dialog on each call and uses the standard DialogFragment show, so no
         * duplicate-tag check is made.
         */
        fun show(fragmentManager: FragmentManager, tag: String = "BottomMenuDialog") {
            build().show(fragmentManager, tag)
        }

        override fun describeContents(): Int {
            return 0
        }

        // Only a marker is parceled; the builder's contents are not written
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        companion object CREATOR : Parcelable.Creator<Builder> {
            override fun createFromParcel(parcel: Parcel): Builder {
                // Reads the marker back and returns a fresh Builder with default values, matching
                // what writeToParcel stores.
                parcel.readInt()
                return Builder()
            }

            override fun newArray(size: Int): Array<Builder?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object {
        /**
         * The builder goes into the arguments under "builder", the same key onCreate reads.
         */
        fun newInstance(builder: Builder): BottomMenuDialog {
            val dialog = BottomMenuDialog()
            val bundle = Bundle().apply {
                putParcelable("builder", builder)
            }
            dialog.arguments = bundle

            return dialog
        }
    }
}
