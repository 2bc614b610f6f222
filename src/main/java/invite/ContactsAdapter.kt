/*
 * Shows a searchable contact list in a RecyclerView and binds each row to the shared
 * InviteViewModel as its presenter. Rows come from the list last submitted or filtered. The filter
 * always searches the view model's full contacts LiveData, not the rows on screen, so a shorter
 * query widens the results again.
 */
package invite

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import app.binding.InviteItemBinding
import common.AvatarHolder
import com.zendavel.koimeeter.data.source.local.models.Contacts

class ContactsAdapter(private val viewModel: InviteViewModel) :
    RecyclerView.Adapter<ContactViewHolder>(),
    Filterable {

    /**
     * 創建並初始化Adapter所需的數據
     */
    lateinit var dataList: List<Contacts>
        private set

    /**
     * Guards the lateinit list so the RecyclerView can ask for a count before the first submitList
     * without throwing; while the list is unset, no rows are shown.
     */
    override fun getItemCount(): Int = if (::dataList.isInitialized) dataList.size else 0

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        holder.bind(viewModel, dataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        return ContactViewHolder.from(parent)
    }

    /**
     * 更新Adapter的所數據
     */
    fun submitList(dataList:List<Contacts>){
        this.dataList=dataList
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter {
        return object :Filter(){
            /**
             * Runs on the Filter's worker thread. An empty query returns the full list. A null
             * LiveData value gives null results, which publishResults ignores.
             */
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val filterResults = FilterResults()
                val itemKey = constraint.toString()
                val listFilter = viewModel.contacts.value?.let{list ->
                    if (itemKey.isEmpty()) {
                        list
                    } else {
                        // A custom name, when set, takes the place of the display name in
                        // matching. With customizeName "Bob", displayName "Anna" and koiCode "K7",
                        // the query "an" drops the contact while "k7" keeps it.
                        val lst: MutableList<Contacts> = ArrayList()
                        // Keep contacts whose shown name or code contains the search text
                        list.filterNotTo(lst) { x ->
                                if (x.customizeName.isEmpty()) !x.displayName.contains(
                                    itemKey,
                                    ignoreCase = true
                                ) && !x.koiCode.contains(itemKey, ignoreCase = true)
                                else !x.customizeName.contains(itemKey, ignoreCase = true)
                                        && !x.koiCode.contains(itemKey, ignoreCase = true)
                            }
                        lst
                    }
                }
                filterResults.values =listFilter

                return filterResults
            }

            /**
             * Runs on the UI thread. Only a List result replaces dataList, so a null result leaves
             * the current rows as they were.
             */
            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                notifyDataSetChanged()
                (results.values as? List<Contacts>)?.also {
                    dataList=it
                    notifyDataSetChanged()
                }
            }

        }
    }
}

/**
 * RecyclerView所需的ViewHolder，負責更新所需的View資料
 */
class ContactViewHolder private constructor(private val binding: InviteItemBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun bind(
        viewModel: InviteViewModel,
        contacts: Contacts
    ) {
        binding.apply {
            presenter = viewModel
            this.contacts = contacts
            this.item = AvatarHolder.defaultItem
            // Applies the bindings at once rather than on the next frame, so a recycled row never
            // shows the previous contact.
            executePendingBindings()
        }
    }

    companion object {
        fun from(parent: ViewGroup): ContactViewHolder {
            // Inflates without attaching to the parent, because the RecyclerView attaches the row
            // itself.
            return InviteItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                .let { ContactViewHolder(it) }
        }
    }
}
