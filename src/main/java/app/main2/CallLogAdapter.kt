/*
 * Shows History records in a RecyclerView through data binding. setData replaces the list and
 * redraws every row. onCreateViewHolder inflates a CallHistoryItemBinding per holder, and
 * onBindViewHolder gives that row the shared HistoryViewModel, the record at its position and
 * AvatarHolder.
 */
package app.main2

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.CallHistoryItemBinding
import android.view.LayoutInflater
import common.AvatarHolder
import com.zendavel.koimeeter.data.source.local.models.History

class CallLogAdapter(private val viewModel: HistoryViewModel) : RecyclerView.Adapter<CallLogAdapter.CallLogViewHolder>() {

    /**
     * Assigned only by setData. Until then it stays uninitialized, which getItemCount checks so
     * the list shows zero rows.
     */
    private lateinit var dataList: List<History>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CallLogViewHolder {
        return CallLogViewHolder.from(parent)
    }

    fun setData(dataList: List<History>) {
        this.dataList = dataList
        // The new list is not compared with the old one, so every row is redrawn.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (::dataList.isInitialized) dataList.size else 0
    }

    override fun onBindViewHolder(holder: CallLogViewHolder, position: Int) {
        holder.bind(viewModel, dataList[position])
    }

    class CallLogViewHolder private constructor(private val binding: CallHistoryItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(viewModel: HistoryViewModel, history: History) {
            binding.viewModel = viewModel
            binding.history = history
            binding.item = AvatarHolder
            // Applies the new values right away instead of on the next frame, so a recycled row
            // does not briefly show its previous record.
            binding.executePendingBindings()
        }

        companion object {
            fun from(parent: ViewGroup): CallLogViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                // attachToParent is false because RecyclerView adds the row to its parent itself.
                val binding = CallHistoryItemBinding.inflate(layoutInflater, parent, false)
                return CallLogViewHolder(binding)
            }
        }
    }
}
