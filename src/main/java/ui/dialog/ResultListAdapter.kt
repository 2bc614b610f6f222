/*
 * Displays a list of TestingResult values in a RecyclerView, one ItemTestingNoticeBinding row per
 * entry, with the result set as the binding's view model. Holders are built only through create,
 * which inflates the row without attaching it, as RecyclerView attaches it itself.
 */
package ui.dialog

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemTestingNoticeBinding

class ResultListAdapter(private val dataList: List<TestingResult>)
    : RecyclerView.Adapter<ResultListAdapter.ResultViewHolder>() {

    class ResultViewHolder private constructor(private val binding: ItemTestingNoticeBinding)
        : RecyclerView.ViewHolder(binding.root) {

        fun bind(result: TestingResult) {
            binding.setViewModel(result)
            // Flushes the binding at once so a recycled row shows the new result immediately.
            binding.executePendingBindings()
        }

        companion object {
            fun create(parent: ViewGroup): ResultViewHolder {
                val inflater = LayoutInflater.from(parent.context)
                val binding = ItemTestingNoticeBinding.inflate(inflater, parent, false)
                return ResultViewHolder(binding)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder =
            ResultViewHolder.create(parent)

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
        holder.bind(dataList[position])
    }
}
