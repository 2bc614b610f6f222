/*
 * Shows a dialog that lists contacts from InviteViewModel and lets the user pick one or type a
 * code into a search view. Contacts whose device ID or koiCode (depending on the Filter argument)
 * appears in the target list are left out. The view model drives the flow: its contacts LiveData
 * feeds the adapter, its viewClicks events handle cancel and send, and its contactSelection events
 * copy the picked contact's code into the query. The isContactPicked flag links the selection
 * observer and the query listener, so a query set by code does not filter the adapter. On send,
 * the query text and the selected contact are returned as the "request_invite" fragment result.
 */
package com.zendavel.koimeeter.videocall.p2p.ui.invite

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.savedstate.SavedStateRegistryOwner
import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.data.source.local.models.Contacts
import app.binding.DialogInviteBinding
import common.EventObserver
import invite.ContactsAdapter
import di.android.resolveViewModel
import invite.InviteViewModel
import org.koin.androidx.viewmodel.ViewModelOwner

class InviteDialog : DialogFragment() {
    private lateinit var binding: DialogInviteBinding
    /**
     * Read from the arguments in onCreate and used by both the contacts observer and the search
     * close listener.
     */
    private lateinit var filterType: Filter
    private lateinit var filterTarget: Array<String>
    /**
     * Set when a contact is selected and sent as "extra_contacts". It is cleared on deselection or
     * when the query text no longer equals its koiCode.
     */
    private var selectedContact: Contacts? = null
    /**
     * Resolved on first access with this fragment as the ViewModelStoreOwner, so it lives as long
     * as the dialog.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        resolveViewModel(
            null,
            InviteViewModel::class,
            { ViewModelOwner.from(this as ViewModelStoreOwner, this as? SavedStateRegistryOwner) },
            null
        )
    }
    private lateinit var adapter: ContactsAdapter
    /**
     * Set to true by a selection event and reset by the next onQueryTextChange that runs while
     * contacts are loaded.
     */
    private var isContactPicked: Boolean = false

    companion object {
        /**
         * Stores the filter in the arguments bundle, so a recreated dialog reads the same values
         * in onCreate.
         */
        fun newInstance(filterType: Filter, filterTarget: List<String>): InviteDialog {
            val inviteDialog = InviteDialog()
            val bundle = Bundle()
            bundle.putSerializable("filter_type", filterType)
            bundle.putStringArray("filter_target", filterTarget.toTypedArray())
            inviteDialog.arguments = bundle
            return inviteDialog
        }
    }

    enum class Filter {
        DEVICE_ID,
        KOICODE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.InviteDialog)
        val window = requireActivity().window
        setStatusBarColor(window, Color.TRANSPARENT)
        // Requires creation through newInstance; without a "filter_type" argument this cast
        // throws.
        filterType = arguments?.getSerializable("filter_type") as Filter
        // A missing array becomes empty, so no contact is left out.
        filterTarget = arguments?.getStringArray("filter_target") ?: emptyArray()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogInviteBinding.inflate(inflater, container, false)
        binding.viewModel = viewModel
        setupSearchView()
        // Results arrive through the contacts observer registered in onViewCreated, after the
        // adapter below is attached.
        viewModel.fetchContacts()
        adapter = ContactsAdapter(viewModel)
        val dividerItemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        ResourcesCompat.getDrawable(resources, R.drawable.divider_space, null)
            ?.let { dividerItemDecoration.setDrawable(it) }
        binding.contactsList.adapter = adapter
        binding.contactsList.addItemDecoration(dividerItemDecoration)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.contacts.observe(viewLifecycleOwner) { resp ->
            // Contacts already matching the filter target are left out of the list
            val filteredResp = mutableListOf<Contacts>()
            resp.forEach {
                // For example, with KOICODE and target ["A1"], a contact with koiCode "A1" is
                // dropped and all others are kept.
                when (filterType) {
                    Filter.DEVICE_ID -> {
                        if (!filterTarget.contains(it.deviceId)) {
                            filteredResp.add(it)
                        }
                    }

                    Filter.KOICODE -> {
                        if (!filterTarget.contains(it.koiCode)) {
                            filteredResp.add(it)
                        }
                    }
                }
            }
            adapter.submitList(filteredResp)
        }
        viewModel.viewClicks.observe(viewLifecycleOwner, EventObserver {
            when (it) {
                binding.cancelBtn -> {
                    dialog?.dismiss()
                }

                binding.sendBtn -> {
                    // The query text is sent rather than the contact's code, so a typed code works
                    // even when selectedContact is null.
                    setFragmentResult(
                        "request_invite",
                        bundleOf(
                            "koicode" to binding.searchView.query.toString(),
                            "extra_contacts" to selectedContact
                        )
                    )
                    dialog?.dismiss()
                }
            }
        })
        viewModel.contactSelection.observe(viewLifecycleOwner, EventObserver { contacts ->
            isContactPicked = true
            if (contacts.selected) {
                selectedContact = contacts
                binding.searchView.setQuery(contacts.koiCode, false)
                // Clears the selected state on every other entry so at most one stays selected.
                // onEach mutates the items in place, and notifyDataSetChanged below redraws them.
                adapter.dataList
                    .filter { data -> data.koiCode != contacts.koiCode }
                    .onEach { data -> data.selected = false }
            } else {
                selectedContact = null
            }
            // Expands an iconified search view so the query set above is visible.
            if (binding.searchView.isIconified) {
                binding.searchView.isIconified = false
            }
            binding.searchView.clearFocus()
            adapter.notifyDataSetChanged()
        })
    }

    private fun setupSearchView() {
        val searchButton =
            binding.searchView.findViewById<ImageView>(R.id.search_button)

        val closeButton =
            binding.searchView.findViewById<ImageView>(R.id.search_close_btn)

        closeButton?.setImageResource(R.drawable.ic_search_bar_clear)

        searchButton.drawable.setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.GRAY, BlendModeCompat.SRC_ATOP)
        )
        closeButton.drawable.setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.GRAY, BlendModeCompat.SRC_ATOP)
        )

        binding.searchView.setOnClickListener {
            binding.searchView.isIconified = false
        }
        binding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Typing away from the picked code drops the selection. For example, after picking
                // "K12", deleting one character to "K1" clears it.
                selectedContact?.let {
                    if (it.koiCode != newText) {
                        selectedContact = null
                    }
                }
                // Runs only once contacts are loaded; before that, the flag is not reset.
                viewModel.contacts.value?.let {
                    // A query set by picking a contact doesn't filter the list
                    if (!isContactPicked) {
                        adapter.filter.filter(newText)
                    }
                    isContactPicked = false
                }
                return false
            }
        })
        // Closing the search view restores the full list, with the same exclusions as the contacts
        // observer.
        binding.searchView.setOnCloseListener {
            viewModel.contacts.value?.let {
                // Contacts matching the filter target stay left out, as in the contacts observer
                adapter.submitList(it.filter { contact ->
                    when (filterType) {
                        Filter.DEVICE_ID -> !filterTarget.contains(contact.deviceId)
                        Filter.KOICODE -> !filterTarget.contains(contact.koiCode)
                    }
                })
            }
            // Returning false lets SearchView run its default close handling.
            return@setOnCloseListener false
        }
    }

    // Lays the content out behind the system bars and clears the translucent bar flags
    private fun setStatusBarColor(window: Window, color: Int) {
        // Applies to the host activity's window, not the dialog's window.
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        window.attributes.flags = window.attributes.flags and
                (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION).inv()
        window.statusBarColor = color
    }
}
