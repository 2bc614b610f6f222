/*
 * Shows a list of strings as RecyclerView rows, each bound through a BottomMenuItemBinding to its
 * text, its position and the BottomMenuDialog that owns the adapter. onCreateViewHolder goes
 * through ItemViewHolder.create, since the holder's constructor is private, and onBindViewHolder
 * hands the row index and text to bind.
 */
package ui.dialog

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zendavel.koimeeter.dialog.BottomMenuDialog
import app.binding.BottomMenuItemBinding

class BottomMenuAdapter(private val dialog: BottomMenuDialog, private val itemTextList: List<String>)
    : RecyclerView.Adapter<BottomMenuAdapter.ItemViewHolder>() {

    class ItemViewHolder private constructor(private val binding: BottomMenuItemBinding)
        : RecyclerView.ViewHolder(binding.root) {

        fun bind(dialog: BottomMenuDialog, number: Int, itemText: String) {
            // number is the zero-based adapter position, so the first item gets 0.
            binding.number = number
            binding.text = itemText
            binding.dialog = dialog
            // Applies the new values now instead of on the next frame, so a recycled row does not
            // briefly show the previous item.
            binding.executePendingBindings()
        }

        companion object {
            fun create(parent: ViewGroup): ItemViewHolder {
                val inflater = LayoutInflater.from(parent.context)
                // attachToParent is false because RecyclerView adds the row view to the parent
                // itself.
                val binding = BottomMenuItemBinding.inflate(inflater, parent, false)
                return ItemViewHolder(binding)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder = ItemViewHolder.create(parent)

    override fun getItemCount() = itemTextList.size

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(dialog, position, itemTextList[position])
    }
}
