/*
 * Shows a dialog summarising connection test results as a coloured status light above a list of
 * messages. A TestingResultDialogBuilder carries the TestingResult items. FACTORY stores it in the
 * arguments under "builder", onCreate restores it, and onCreateDialog picks the light colour and
 * list content from the item count. A null or empty list gives a green light and one placeholder
 * row with the localized good-connection text, one item gives yellow, and two or more give red.
 * The positive button closes the dialog.
 */
package com.zendavel.koimeeter.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zendavel.koimeeter.R
import app.binding.DialogTestingResultBinding
import app.contacts.DividerItemDecoration
import ui.dialog.ResultListAdapter
import ui.dialog.TestingResult

class TestingResultDialog : DialogFragment() {

    private lateinit var binding: DialogTestingResultBinding
    private lateinit var builder: TestingResultDialogBuilder
    private lateinit var adapter: ResultListAdapter

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding =
            DialogTestingResultBinding.inflate(LayoutInflater.from(requireContext()))

        val context: Context = requireContext()
        val dialog = Dialog(context, R.style.My_Theme_AppCompat_Dialog)
        dialog.setContentView(binding.root)

        // Items are null when setItems was never called, and empty after a parcel round trip with
        // a count of 0; both take the green branch.
        val items = builder.items
        if (items != null && items.isNotEmpty()) {
            adapter = ResultListAdapter(items)

            // This branch uses the app's own DividerItemDecoration with the divider_layer
            // drawable, unlike the platform decoration in the green branch.
            val itemDecoration = DividerItemDecoration(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.divider_layer,
                    null
                )
            )

            binding.messageList.adapter = adapter
            binding.messageList.addItemDecoration(itemDecoration)

            // Exactly one result shows a yellow light; any larger count shows red.
            binding.testingLight.background = if (items.size == 1) {
                ContextCompat.getDrawable(context, R.drawable.shape_yellow_dot)
            } else {
                ContextCompat.getDrawable(context, R.drawable.shape_red_dot)
            }
        } else {
            binding.testingLight.background =
                ContextCompat.getDrawable(context, R.drawable.shape_green_dot)

            val placeholderText = resources.getString(R.string.localized_good_connection)
            // The placeholder row has empty content and carries the message only as its
            // suggestion.
            adapter = ResultListAdapter(
                listOf(
                    TestingResult(
                        content = "",
                        suggestion = placeholderText
                    )
                )
            )

            val itemDecoration = androidx.recyclerview.widget.DividerItemDecoration(
                context,
                androidx.recyclerview.widget.DividerItemDecoration.VERTICAL
            )
            // If divider_space cannot be resolved, the platform decoration keeps its default
            // drawable.
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.divider_space,
                null
            )?.let {
                itemDecoration.setDrawable(it)
            }

            binding.messageList.adapter = adapter
            binding.messageList.addItemDecoration(itemDecoration)
        }

        // The clicked view passed to onCloseClick is not used; any click on the button dismisses.
        binding.positiveButton.setOnClickListener { onCloseClick(it) }

        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments must come from FACTORY.create; if the bundle or its "builder" entry is absent,
        // the cast throws.
        builder = arguments?.getParcelable<TestingResultDialogBuilder>("builder") as TestingResultDialogBuilder
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    class TestingResultDialogBuilder : Parcelable {

        var items: List<TestingResult>? = null
            private set

        fun create(): TestingResultDialog {
            return FACTORY.create(this)
        }

        /**
         * The caller's list is stored by reference, as given.
         */
        fun setItems(dataList: List<TestingResult>): TestingResultDialogBuilder {
            this.items = dataList
            return this
        }

        fun show(fragmentManager: FragmentManager, tag: String = "TestingResultDialog") {
            val dialog = this.create()
            dialog.show(fragmentManager, tag)
        }

        override fun describeContents(): Int {
            return 0
        }

        // The item count is written (-1 for null), followed by each item's content and suggestion.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            val list = items
            dest.writeInt(list?.size ?: -1)
            // For two items the parcel holds 2, then content1, suggestion1, content2, suggestion2.
            list?.forEach {
                dest.writeString(it.content)
                dest.writeString(it.suggestion)
            }
        }

        companion object CREATOR : Parcelable.Creator<TestingResultDialogBuilder> {
            override fun createFromParcel(parcel: Parcel): TestingResultDialogBuilder {
                // Reads back what writeToParcel wrote; a count of -1 leaves items null.
                val size = parcel.readInt()
                val builder = TestingResultDialogBuilder()
                if (size >= 0) {
                    // Within each element, content is read before suggestion because named
                    // arguments are evaluated in the order written, matching writeToParcel; a null
                    // string comes back as "".
                    builder.setItems(List(size) {
                        TestingResult(
                            content = parcel.readString() ?: "",
                            suggestion = parcel.readString() ?: ""
                        )
                    })
                }
                return builder
            }

            override fun newArray(size: Int): Array<TestingResultDialogBuilder?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object FACTORY {
        fun create(builder: TestingResultDialogBuilder): TestingResultDialog {
            val dialog = TestingResultDialog()
            val bundle = Bundle()
            bundle.putParcelable("builder", builder)
            dialog.arguments = bundle
            return dialog
        }
    }

}
