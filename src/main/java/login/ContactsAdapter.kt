/*
 * Binds a fixed list of `Contacts` to a RecyclerView, inflating one data-bound item view per row.
 * Each row is given the shared `ListKoiCodeViewModel` and its own contact. An optional lifecycle
 * owner, set through `setLifecycleOwner`, is passed to every row bound after that call.
 */
package login

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemAccountBinding
import com.zendavel.koimeeter.data.source.local.models.Contacts

class ContactsAdapter(private val viewModel: ListKoiCodeViewModel, private val dataList: List<Contacts>) :
    RecyclerView.Adapter<ContactsAdapter.ViewHolder>() {

    /**
     * Stays null until `setLifecycleOwner` is called, so rows bound earlier get no owner and their
     * LiveData expressions do not observe.
     */
    private var lifecycleOwner: LifecycleOwner? = null

    override fun getItemCount(): Int = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder.create(parent)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // `position` must be within `dataList`, whose size `getItemCount` reports.
        holder.bind(lifecycleOwner, viewModel, dataList[position])
    }

    fun setLifecycleOwner(owner: LifecycleOwner){
        this.lifecycleOwner = owner
    }


    class ViewHolder private constructor(private val binding: ItemAccountBinding) : RecyclerView.ViewHolder(binding.root){
        fun bind(lifecycleOwner: LifecycleOwner?, viewModel: ListKoiCodeViewModel, contacts: Contacts){
            binding.viewModel = viewModel
            binding.contacts = contacts
            // Bindings are flushed at once so a recycled row shows the new contact before the next
            // frame, and only then is the lifecycle owner attached.
            binding.executePendingBindings()
            binding.lifecycleOwner = lifecycleOwner
        }

        companion object Factory {
            /**
             * Inflates with `attachToRoot = false` because RecyclerView attaches the item view
             * itself.
             */
            fun create(parent: ViewGroup): ViewHolder {
                val inflater = LayoutInflater.from(parent.context)
                val binding = ItemAccountBinding.inflate(inflater, parent, false)
                return ViewHolder(binding)
            }
        }
    }
}
