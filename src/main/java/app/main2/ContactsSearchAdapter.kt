/*
 * Shows contacts in a RecyclerView and narrows them by a typed query through the Filterable
 * contract. The list arrives through submitList. The Filter's performFiltering matches names and
 * Koi codes on a background thread. Its publishResults then swaps the matches into the same list,
 * redraws, and reports through the empty-list callback whether nothing matched. Each row's binding
 * gets the adapter itself, so a tapped row calls onItemClick, which forwards to the listener set
 * by setOnItemClickListener.
 */
package app.main2

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import app.binding.ContactItemSearchBinding
import common.AvatarHolder
import com.zendavel.koimeeter.data.source.local.models.Contacts

class ContactsSearchAdapter : RecyclerView.Adapter<ContactsSearchAdapter.ContactsSearchViewHolder>(), Filterable {
    /**
     * Holds both the source and the shown contacts; it stays unset until submitList or a filter
     * result assigns it.
     */
    private lateinit var dataList: List<Contacts>

    private var itemClickListener: ((Contacts) -> Unit)? = null

    private var emptyListListener : ((Boolean)-> Unit)? = null

    override fun onBindViewHolder(holder: ContactsSearchViewHolder, position: Int) {
        holder.bind(this, dataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactsSearchViewHolder = ContactsSearchViewHolder.create(parent)

    fun onItemClick(contacts: Contacts) {
        itemClickListener?.invoke(contacts)
    }

    fun setOnEmptyListListener(listener: (Boolean) -> Unit) {
        emptyListListener = listener
    }

    fun setOnItemClickListener(listener: (Contacts) -> Unit) {
        itemClickListener = listener
    }

    /**
     * Reports zero before the first submitList so the RecyclerView can lay out without touching
     * the uninitialized list.
     */
    override fun getItemCount(): Int = if(::dataList.isInitialized)dataList.size else 0

    fun submitList(dataList: List<Contacts>, notify: Boolean = true){
        this.dataList = dataList
        if (notify) notifyDataSetChanged()
    }

    override fun getFilter(): Filter {
        return object : Filter() {

            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                notifyDataSetChanged()
                (results.values as? List<Contacts>)?.let {
                    dataList = it
                    emptyListListener?.invoke(it.isEmpty())
                    notifyDataSetChanged() }
            }

            override fun performFiltering(constraint: CharSequence): FilterResults {
                val  filterResults =  FilterResults()
                val constraintStr = constraint.toString()
                // Filtering reads the current dataList, which publishResults overwrites. Each
                // query therefore searches only what the previous one left, unless submitList
                // restores the full list. An empty query returns that list unchanged.
                val filterList = if (constraintStr.isEmpty()) dataList
                else dataList.filter {(if (it.customizeName.isEmpty()) {
                    it.displayName.contains(constraintStr, true) ||
                            it.koiCode.contains(constraintStr, true)
                } else {
                    it.customizeName.contains(constraintStr, true) ||
                            it.koiCode.contains(constraintStr, true)
                })
                }

                filterResults.values = filterList

                return  filterResults
            }

        }
    }

    class ContactsSearchViewHolder private constructor(private val binding: ContactItemSearchBinding) : RecyclerView.ViewHolder(binding.root) {
        companion object {
            fun create(parent: ViewGroup) =
                ContactsSearchViewHolder(
                    ContactItemSearchBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                )
        }

        fun bind(searchAdapter: ContactsSearchAdapter,contacts: Contacts) {
            binding.viewModel = searchAdapter
            binding.contacts = contacts
            binding.handler = AvatarHolder
            binding.executePendingBindings()
        }
    }
}
