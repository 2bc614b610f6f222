/*
 * Shows the saved contacts in a RecyclerView bound to ContactsViewModel and sends the user's
 * actions to other screens through the navigation graph. onCreateView inflates the binding, starts
 * the contact fetch and attaches the adapter. onViewCreated then observes the view model's
 * LiveData and events and installs swipe-to-delete. The contacts observer keeps a local copy in
 * contactsList, which the delete button edits and submits again so the row leaves the list at
 * once. Menu items open a bottom-sheet menu or the search screen, passing the current list as an
 * array, and a dialog result of "refresh_toolbar" re-tints the activity toolbar.
 */
package com.zendavel.koimeeter.main

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.navigation.NavController
import androidx.navigation.fragment.FragmentNavigatorExtras
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.zendavel.koimeeter.MainActivity
import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.data.source.local.models.Contacts
import com.zendavel.koimeeter.data.source.local.models.toCalleeData
import com.zendavel.koimeeter.dialog.BottomMenuDialog
import app.main2.ContactsFilterAdapter
import app.main2.ContactsFragmentDirections
import app.main2.ContactsViewModel
import app.binding.ContactsFragmentBinding
import common.EventObserver
import common.DialogHelper
import org.koin.androidx.viewmodel.ext.android.viewModel
import swipe.SwipeHelper

class ContactsFragment : BaseFragment() {

    private var _binding: ContactsFragmentBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!
    private lateinit var navController: NavController

    private lateinit var adapter: ContactsFilterAdapter
    private val viewModel by viewModel<ContactsViewModel>()
    /**
     * Assigned by the contacts observer; the swipe delete callback reads and replaces it, so it
     * must already be set when a delete button is clicked.
     */
    private lateinit var contactsList: List<Contacts>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ContactsFragmentBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = this
        // Without this call onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true)
        navController = findNavController()

        binding.viewModel = viewModel
        baseViewModel = viewModel
        binding.headerLayout?.setViewModel(viewModel)
        // The fetch starts before onViewCreated attaches the observer; LiveData hands the latest
        // value to an observer when it becomes active, so the result still reaches the adapter.
        viewModel.fetchContacts()
        adapter = ContactsFilterAdapter(viewModel)
        val decoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        // If the drawable cannot be loaded, the decoration keeps its default divider.
        ResourcesCompat.getDrawable(resources, R.drawable.divider_space, null)?.let {
            decoration.setDrawable(it)
        }
        binding.recyclerView.apply {
            // Inside apply, a bare `adapter` would refer to the RecyclerView's own property, so
            // the fragment's field is named explicitly.
            adapter = this@ContactsFragment.adapter
            addItemDecoration(decoration)
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This must run before _binding is cleared, because the binding getter throws once
        // _binding is null.
        binding.recyclerView.adapter = null
        _binding = null
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clears items already in the menu so that only menu_contacts is shown.
        menu.clear()
        inflater.inflate(R.menu.menu_contacts, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.edit_item -> {
                // The two items are handled by position in itemListener, and the Edit button opens
                // the edit screen with the current list.
                BottomMenuDialog.Builder()
                    .setTitle(getString(R.string.main_contacts))
                    .setItems(
                        mutableListOf(
                            getString(R.string.contacts_add_menu_add_qrcode),
                            getString(R.string.contacts_add_menu_add_koicode),
                        )
                    )
                    .setListener(itemListener)
                    .setButton(getString(R.string.menu_edit)) {
                        // Edit button clicked
                        viewModel.contacts.value?.let {
                            // The transition name "SharedRecyclerView" must match the one used by
                            // the destination for the shared-element animation.
                            val extra =
                                FragmentNavigatorExtras(binding.recyclerView to "SharedRecyclerView")
                            // When contacts has no value, the Edit button does nothing.
                            navController.navigate(
                                ContactsFragmentDirections.actionToContactsEdit(it.toTypedArray()),
                                extra
                            )
                        }
                    }
                    .show(parentFragmentManager)
                return true
            }
            R.id.search_item -> {
                // An empty or missing list does not open search, but the click is still reported
                // as handled by returning true.
                viewModel.contacts.value?.let {
                    if (it.isNotEmpty()) {
                        val extra =
                            FragmentNavigatorExtras(binding.recyclerView to "SharedRecyclerView")
                        navController.navigate(
                            ContactsFragmentDirections.actionToContactsSearch(it.toTypedArray()),
                            extra
                        )
                    }
                }
                return true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If no result LiveData is returned, no observer is registered.
        val liveData = DialogHelper.getDialogResultLiveData(this)
        liveData?.observe(viewLifecycleOwner) { event ->
            if (event == "refresh_toolbar") {
                tintToolbar()
                // The result is cleared after it is handled so the same stored value is not acted
                // on again.
                DialogHelper.clearDialogResult(this)
            }
        }

        viewModel.contacts.observe(viewLifecycleOwner) {
            contactsList = it
            adapter.submitList(it)
        }

        viewModel.selectedContact.observe(viewLifecycleOwner, EventObserver {
            val data = it.toCalleeData()
            dispatchToActivity(data)
        })

        viewModel.customizeNameRequest.observe(viewLifecycleOwner, EventObserver {
            // The destination's label is set to the contact's display name before navigating, so
            // that screen is labelled with the chosen contact.
            val customizeName = navController
                .graph.findNode(R.id.customizeNameFragment)
            customizeName?.label = it.displayName
            navController.navigate(
                ContactsFragmentDirections.actionToCustomizeName(
                    contacts = it
                )
            )
        })

        // The width is set on the class, so it is shared by every SwipeHelper instance.
        // It is assigned before the callback below is created.
        SwipeHelper.buttonWidth =
            resources.getDimension(R.dimen.recycler_view_delete_item_width).toInt()

        // The callback attaches itself to the recycler view
        object :
            SwipeHelper(requireContext(), binding.recyclerView) {
            // Called for a swiped row; it adds one delete button to the list it is given.
            override fun instantiateUnderlayButton(
                viewHolder: RecyclerView.ViewHolder?,
                underlayButtons: MutableList<UnderlayButton>?
            ) {
                if (underlayButtons != null) {
                    val deleteButton = UnderlayButton(
                        requireContext(),
                        R.drawable.ic_toolbar_delete,
                        resources.getColor(R.color.item_delete_background_color, null),
                        resources.getDimension(R.dimen.contact_item_radius).toInt(),
                    ) { pos ->
                        viewModel.deleteContacts(contactsList[pos])
                        contactsList = contactsList.filterIndexed { index, _ -> index != pos }
                        adapter.submitList(contactsList)
                    }
                    underlayButtons.add(deleteButton)
                }
            }
        }
    }

    private fun tintToolbar() {
        // If the host activity is not MainActivity, the cast yields null and nothing is tinted.
        val activity = requireActivity() as? MainActivity
        activity?.binding?.toolbar?.let {
            // BlendModeColorFilter exists only from API 29 (Q), so older devices use the
            // PorterDuff overload to get the same white SRC_ATOP tint on the navigation icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                it.navigationIcon?.colorFilter = BlendModeColorFilter(
                    ContextCompat.getColor(
                        requireContext(),
                        android.R.color.white
                    ), BlendMode.SRC_ATOP
                )
            } else {
                it.navigationIcon?.setColorFilter(
                    ContextCompat.getColor(
                        requireContext(),
                        android.R.color.white
                    ), PorterDuff.Mode.SRC_ATOP
                )
            }
            // The toolbar is given a transparent background and zero padding.
            it.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    android.R.color.transparent
                )
            )
            it.setPadding(0, 0, 0, 0)
        }
    }

    /**
     * Positions follow the order of the items passed to setItems: 0 is the QR code entry and 1 is
     * the koi code entry; any other position is ignored.
     */
    private val itemListener = object : BottomMenuDialog.ItemClickListener {
        override fun onItemClick(position: Int, itemText: String) {
            when (position) {
                0 -> { // Add QrCode
                    navController.navigate(ContactsFragmentDirections.actionToQrScanner())
                }
                1 -> { // Add Koi Code
                    navController.navigate(ContactsFragmentDirections.actionToEnterKoiCode())
                }
            }
        }
    }
}
