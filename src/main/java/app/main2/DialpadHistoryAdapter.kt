/*
 * Lists History records for editing, using the same flow as the call log list. setData replaces
 * the list and redraws all rows, each holder inflates a CallHistoryEditItemBinding, and binding
 * passes the shared HistoryEditViewModel and that position's record. With no setData call yet, the
 * item count is zero.
 */
package app.main2

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.CallHistoryEditItemBinding
import android.view.LayoutInflater
import common.AvatarHolder
import com.zendavel.koimeeter.data.source.local.models.History

class DialpadHistoryAdapter(private val viewModel: HistoryEditViewModel) : RecyclerView.Adapter<DialpadHistoryAdapter.DialpadHistoryViewHolder>() {

    /**
     * Stays uninitialized until setData runs, and getItemCount checks for that.
     */
    private lateinit var dataList: List<History>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DialpadHistoryViewHolder {
        return DialpadHistoryViewHolder.from(parent)
    }

    fun setData(dataList: List<History>) {
        this.dataList = dataList
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (::dataList.isInitialized) dataList.size else 0
    }

    override fun onBindViewHolder(holder: DialpadHistoryViewHolder, position: Int) {
        holder.bind(viewModel, dataList[position])
    }

    class DialpadHistoryViewHolder private constructor(
            private val binding: CallHistoryEditItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(viewModel: HistoryEditViewModel, history: History) {
            // In this layout the view model goes to the variable named handler, while AvatarHolder
            // goes to the variable named viewModel.
            binding.handler = viewModel
            binding.history = history
            binding.viewModel = AvatarHolder
            // Pushes the values into the views immediately, so a reused row shows its new record
            // at once.
            binding.executePendingBindings()
        }

        companion object {
            fun from(parent: ViewGroup): DialpadHistoryViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                val binding = CallHistoryEditItemBinding.inflate(layoutInflater, parent, false)
                return DialpadHistoryViewHolder(binding)
            }
        }
    }
}
