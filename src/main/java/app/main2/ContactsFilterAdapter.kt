/*
 * Shows contacts in a RecyclerView and narrows them by a text query through Filterable. The filter
 * always starts from viewModel.contacts, not from the rows now shown, so each query applies to the
 * full list. The matching subset then replaces dataList on publish. submitList also replaces
 * dataList directly. Rows bind to the ContactsViewModel as handler, with the default avatar
 * holder.
 */
package app.main2

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemContactsBinding
import com.zendavel.koimeeter.data.source.local.models.Contacts
import common.AvatarHolder

class ContactsFilterAdapter(private val viewModel: ContactsViewModel):
    RecyclerView.Adapter<ContactsFilterAdapter.FilterContactViewHolder>(), Filterable {

    class FilterContactViewHolder private constructor(private val binding: ItemContactsBinding)
        : RecyclerView.ViewHolder(binding.root) {

        fun bind(viewModel: ContactsViewModel, contacts: Contacts) {
            binding.handler = viewModel
            binding.contacts = contacts
            binding.viewModel = AvatarHolder
                .defaultHolder
            binding.executePendingBindings()
        }

        companion object {
            fun from(parent: ViewGroup): FilterContactViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                val binding = ItemContactsBinding.inflate(layoutInflater, parent, false)
                return FilterContactViewHolder(binding)
            }
        }
    }
    override fun onBindViewHolder(holder: FilterContactViewHolder, position: Int) {
        holder.bind(viewModel, dataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterContactViewHolder {
        return FilterContactViewHolder.from(parent)
    }
    /**
     * lateinit, with an isInitialized check in getItemCount, so no rows show until submitList or a
     * filter result sets it.
     */
    private lateinit var dataList: List<Contacts>
    fun submitList(dataList: List<Contacts>) {
        this.dataList = dataList
        notifyDataSetChanged()
    }
    override fun getItemCount(): Int {
        return if (this::dataList.isInitialized) dataList.size else 0
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Reads only viewModel.contacts.value. An empty query returns the full list. A
             * non-empty query keeps items whose displayName or koiCode contains it, ignoring case:
             * "an" matches "Anna" and any koiCode containing "AN". If the contacts LiveData holds
             * null, values stays unset.
             */
            override fun performFiltering(constraint: CharSequence): Filter.FilterResults {
                val filterResults = Filter.FilterResults()
                val filterString = constraint.toString()
                val orig = viewModel.contacts.value
                if (orig != null) {
                    if(filterString.isEmpty())
                        filterResults.values = orig
                    else {
                        val results: MutableList<Contacts> = ArrayList<Contacts>()
                        for (item in orig)
                            if (item.displayName.contains(filterString, ignoreCase = true)
                                    || item.koiCode.contains(filterString, ignoreCase = true) )
                                results.add(item)
                        filterResults.values = results
                    }
                }
                return filterResults
            }

            override fun publishResults(
                constraint: CharSequence,
                results: Filter.FilterResults
            ) {
                notifyDataSetChanged()
                // The safe cast returns early when values is null or not a List, leaving dataList
                // as it was.
                val filtered: List<Contacts> = results.values as? List<Contacts> ?: return
                dataList = filtered
                notifyDataSetChanged()
            }
        }
    }
}
