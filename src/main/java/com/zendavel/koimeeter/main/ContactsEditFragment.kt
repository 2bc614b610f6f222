/*
 * Shows the contacts passed in through navigation arguments for multi-selection and deletion,
 * keeping the toolbar title in step with the selection count. Two view model flags coordinate the
 * flow: deleting acts as the select-all state, and changed marks a single-item toggle. While
 * changed is true, select-all changes are ignored. This lets a per-item toggle update deleting
 * without re-marking every row. The delete menu item removes the selected contacts through the
 * view model and resets the selection.
 */
package com.zendavel.koimeeter.main

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.transition.TransitionInflater
import com.zendavel.koimeeter.MainActivity
import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.data.source.local.models.Contacts
import app.binding.FragmentContactsEditBinding
import kotlinx.coroutines.runBlocking
import app.main2.ContactsEditAdapter
import app.main2.ContactsEditFragmentArgs
import app.main2.ContactsEditViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class ContactsEditFragment: BaseFragment() {
	private var _binding: FragmentContactsEditBinding? = null
	private lateinit var navController: NavController
	private lateinit var contactsList: MutableList<Contacts>
	private lateinit var adapter: ContactsEditAdapter

	private val viewModel: ContactsEditViewModel by viewModel()
	private val args: ContactsEditFragmentArgs by navArgs()
	/**
	 * Only valid between onCreateView and onDestroyView, where _binding is set and cleared.
	 */
	private val binding get() = _binding!!

	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
		super.onCreateOptionsMenu(menu, inflater)
		// Clearing first drops any entries added elsewhere, so only the delete item is shown.
		menu.clear()
		inflater.inflate(R.menu.menu_delete, menu)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		setHasOptionsMenu(true)
		navController = findNavController()

		_binding = FragmentContactsEditBinding.inflate(inflater, container, false).apply {
			lifecycleOwner = this@ContactsEditFragment
			viewModel = this@ContactsEditFragment.viewModel
		}

		// A mutable copy lets deletions shrink the shown list without touching the argument data.
		contactsList = args.contacts.toMutableList()
		adapter = ContactsEditAdapter(viewModel)
		adapter.submitList(contactsList)

		val divider = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL).apply {
			ResourcesCompat.getDrawable(resources, R.drawable.divider_layer, null)?.let { setDrawable(it) }
		}
		binding.recyclerView.apply {
			adapter = this@ContactsEditFragment.adapter
			addItemDecoration(divider)
		}

		return binding.root
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// Detaching the adapter keeps the RecyclerView from holding the adapter after the binding
		// is released.
		binding.recyclerView.adapter = null
		_binding = null
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return if (item.itemId == R.id.delete_item) {
			// The selection is snapshotted first so that removals below do not alter the
			// collection being iterated.
			val selected = contactsList.filter { it.selected }
			for (it in selected) {
				// Each contact is removed from the list only after deleteContacts returns for it.
				runBlocking {
					viewModel.deleteContacts(it)
					contactsList.remove(it)
					adapter.notifyDataSetChanged()
				}
			}
			val main = requireActivity() as MainActivity
			main.binding.toolbar.title = getString(R.string.main_contacts)
			// With changed false, this fires onSelectAllChanged(false), which deselects the
			// remaining contacts and restores the title.
			viewModel.deleting.value = false
			true
		} else super.onOptionsItemSelected(item)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		viewModel.deleting.observe(viewLifecycleOwner, this::onSelectAllChanged)
		viewModel.changed.observe(viewLifecycleOwner, this::onSelectionChanged)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		sharedElementEnterTransition = TransitionInflater.from(requireContext())
			.inflateTransition(android.R.transition.move)
	}

	private fun onSelectAllChanged(selected: Boolean) {
		// While changed is true, the deleting update made in onSelectionChanged is ignored here.
		// Without this check, a single toggle would select or clear every row.
		if (::contactsList.isInitialized && !viewModel.changed.value!!) {
			contactsList.forEach { it.selected = selected }
			val main = requireActivity() as MainActivity
			main.binding.toolbar.title = if (selected) {
				// The count shown is the full list size, since every contact was just marked.
				getString(R.string.sel_title, contactsList.size)
			} else {
				getString(R.string.main_contacts)
			}
			adapter.submitList(contactsList)
		}
	}

	private fun onSelectionChanged(changed: Boolean) {
		if (changed) {
			adapter.notifyDataSetChanged()

			val size = contactsList.filter { it.selected }.size
			// With 3 of 3 contacts selected this sets true; with 2 of 3 it sets false, keeping
			// select-all in sync.
			viewModel.deleting.value = size == contactsList.size
			val main = requireActivity() as MainActivity
			main.binding.toolbar.title = if (size > 0) {
				getString(R.string.sel_title, size)
			} else {
				getString(R.string.main_contacts)
			}
			// Clear the flag after a short delay
			Handler(Looper.getMainLooper()).postDelayed({
				viewModel.changed.value = false
			}, 500)
		}
	}
}
