/*
 * Shows a list of Contacts in a RecyclerView for editing, with one row per item. submitList
 * replaces the whole list and redraws every row. Each row's binding receives the contact, the
 * default avatar holder and the ContactsEditViewModel as its handler, so row actions reach that
 * view model. The adapter reports zero items until submitList is first called.
 */
package app.main2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemContactsEditBinding
import com.zendavel.koimeeter.data.source.local.models.Contacts
import common.AvatarHolder

class ContactsEditAdapter(private val viewModel: ContactsEditViewModel): RecyclerView.Adapter<ContactsEditAdapter.EditContactViewHolder>() {
    class EditContactViewHolder private constructor(
        private val binding: ItemContactsEditBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * executePendingBindings applies the new values at once, so the row shows this contact
         * before it is measured and drawn rather than on a later frame.
         */
        fun bind(viewModel: ContactsEditViewModel, contacts: Contacts) {
            binding.contacts = contacts
            binding.viewModel = AvatarHolder.defaultHolder
            binding.handler = viewModel
            binding.executePendingBindings()
        }

        companion object {
            fun from(parent: ViewGroup): EditContactViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                val binding = ItemContactsEditBinding.inflate(layoutInflater, parent, false)
                return EditContactViewHolder(binding)
            }
        }
    }
    
    /**
     * lateinit: getItemCount checks isInitialized, so RecyclerView can query the adapter before
     * any list arrives without an UninitializedPropertyAccessException.
     */
    private lateinit var dataList: List<Contacts>
    
    fun submitList(dataList: List<Contacts>) {
        this.dataList = dataList
        notifyDataSetChanged()
    }
    override fun getItemCount(): Int {
        return if (this::dataList.isInitialized) dataList.size else 0
    }
    override fun onBindViewHolder(holder: EditContactViewHolder, position: Int) {
        holder.bind(viewModel, dataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditContactViewHolder {
        return EditContactViewHolder.from(parent)
    }

}
