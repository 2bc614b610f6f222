/*
 * Shows the history entries passed in through navigation arguments as a selectable list, and lets
 * the user delete the selected entries or save one entry's code as a contact. The fragment keeps
 * its own list of entries. The view model's editMode and changed LiveData drive selection:
 * editMode selects or clears every row, while changed reports a single row toggle, after which the
 * fragment recounts, retitles the toolbar and clears the flag half a second later. The overflow
 * item opens a bottom sheet whose choices depend on how many rows are selected and whether the
 * code is already a contact. The sheet's listener deletes rows or starts a device search, whose
 * result returns through viewModel.contacts and is saved, while searchingLive shows a loading
 * dialog.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.TransitionInflater
import app.binding.HistoryEditFragmentBinding
import app.main2.DialpadHistoryAdapter
import app.main2.HistoryEditFragmentArgs
import app.main2.HistoryEditViewModel
import common.DialogHelper
import common.EventObserver
import com.zendavel.koimeeter.MainActivity
import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.data.source.local.models.Contacts
import com.zendavel.koimeeter.data.source.local.models.History
import com.zendavel.koimeeter.dialog.BottomMenuDialog
import com.zendavel.koimeeter.dialog.LoadingDialog
import logging.Logger
import kotlinx.coroutines.runBlocking
import org.koin.androidx.viewmodel.ext.android.viewModel

class HistoryEditFragment : BaseFragment() {
    /**
     * Set in onCreateView and nulled in onDestroyView; getBinding throws when it is null, so it is
     * only usable between those two calls.
     */
    private var binding: HistoryEditFragmentBinding? = null
    private val navArgsLazy      : HistoryEditFragmentArgs by navArgs()

    private val viewModel by viewModel<HistoryEditViewModel>()

    /**
     * Shared by both bottom sheets; the tapped label is matched against string resources, so the
     * sheet items must use exactly these strings.
     */
    private val bottomMenuClickLister = object : BottomMenuDialog.ItemClickListener {
        override fun onItemClick(position: Int, itemText: String) {

            if (itemText == getString(R.string.recents_delete)) {

                runBlocking {
                    // filter builds a separate list, so removing entries from historyList inside
                    // forEach does not disturb the iteration.
                    historyList.filter { it.selected }.forEach {
                        viewModel.deleteHistory(it)
                        historyList.remove(it)

                        adapter.notifyDataSetChanged()
                    }
                }

                val activity = requireActivity() as MainActivity
                val binding = activity.binding
                binding.toolbar.title = getString(R.string.main_recents)
                // The editMode observer runs applySelectAll(false), which clears any remaining
                // selection unless the changed flag is still set.
                viewModel.editMode.value = false

            } else if (itemText == getString(R.string.recents_add)) {

                // Add is only offered when exactly one row is selected, so the first selected
                // entry is that row; the search result arrives through viewModel.contacts.
                historyList.firstOrNull { it.selected }?.let {
                    viewModel.searchDevice(it.koiCode, it.partnerName)
                }
            }
        }
    }
    private lateinit var navController: NavController
    private lateinit var adapter: DialpadHistoryAdapter
    private lateinit var historyList: MutableList<History>

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        menu.clear()
        inflater.inflate(R.menu.menu_more, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setHasOptionsMenu(true)
        // A new list, but it holds the same History objects as the arguments, so selection flags
        // set here are written onto those objects.
        historyList = navArgsLazy.histories.toMutableList()
        navController = findNavController()
        binding = HistoryEditFragmentBinding.inflate(inflater, container, false)
        getBinding().lifecycleOwner = this
        getBinding().viewModel = viewModel
        viewModel.fetchHistory()

        // init history
        adapter = DialpadHistoryAdapter(viewModel)
        adapter.setData(historyList)

        // init divider
        val dividerItemDecoration = DividerItemDecoration(requireContext(), LinearLayoutManager.VERTICAL)
        val ori = ResourcesCompat.getDrawable(resources, R.drawable.divider_layer, null)
        if (ori != null) {
            dividerItemDecoration.setDrawable(ori)
        }

        // binding history recyclerview
        val recyclerView = getBinding().recyclerView
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(dividerItemDecoration)
        return getBinding().root
    }

    private fun getBinding() = binding!!

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter drops the recycler view's reference to it before the binding is
        // released.
        getBinding().recyclerView.adapter = null
        binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.more_item -> {
                // For example, one selected row leads to a contacts lookup, three selected rows
                // show a delete-only sheet, and none shows nothing while the click still counts as
                // handled.
                val totalSelected = historyList.filter { it.selected }.count()

                if(totalSelected == 1) { // 單選功能顯示
                    // 依據KoiCode是否存在contact det
                    historyList.filter { it.selected }
                        .firstOrNull()
                        ?.let {
                            // The sheet is shown once the lookup reports whether this code is
                            // already saved as a contact.
                            viewModel.isExistsInContacts(it.koiCode).observe(viewLifecycleOwner) {
                                showMenuDialog(it)
                            }
                        }
                }
                else if (totalSelected !=0) { // 多選時只顯示刪除
                    BottomMenuDialog.Builder()
                        .setItems(listOf(getString(R.string.recents_delete)))
                        .setEnabled(true)
                        .setListener(bottomMenuClickLister)
                        .show(parentFragmentManager)
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // editMode forces every row on or off; changed follows a single toggle from the adapter;
        // contacts carries a search result to be saved.
        viewModel.editMode.observe(viewLifecycleOwner) { applySelectAll(it) }
        viewModel.changed.observe(viewLifecycleOwner) { updateSelectionState(it) }
        viewModel.contacts.observe(viewLifecycleOwner) { addContact(it) }

        //uncontrolled KoiCode
        viewModel.errorEvents.observe(viewLifecycleOwner, EventObserver { code->
            Logger.error(code)
            DialogHelper.showMessage(this, getString(R.string.scan_invalid_koicode))
        })
        viewModel.searchingLive.observe(viewLifecycleOwner){
            toggleLoading(it)
        }
    }

    private fun showMenuDialog(isExist: Boolean) {
        val menuItems = mutableListOf<String>()
        // For a code not yet in contacts the sheet lists add before delete; otherwise delete is
        // the only choice.
        if(!isExist) menuItems.add(getString(R.string.recents_add))


        menuItems.add(getString(R.string.recents_delete))

        BottomMenuDialog.Builder()
            .setItems(menuItems)
            .setEnabled(true)
            .setListener(bottomMenuClickLister)
            .show(parentFragmentManager)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the platform move transition for shared elements entering this screen.
        sharedElementEnterTransition = TransitionInflater.from(requireContext()).inflateTransition(android.R.transition.move)
    }

    private fun applySelectAll(selected: Boolean) {
        if (!::historyList.isInitialized) return
        // While changed is set, the editMode update came from updateSelectionState after one
        // toggle, so the rows are left as the user set them. For example, selecting the last of 5
        // rows sets editMode true, and this return keeps it from re-marking all 5.
        if (viewModel.changed.value!!) return
        historyList.forEach { it.selected = selected }
        val activity = requireActivity() as MainActivity
        // With all 5 rows selected, the title is sel_title formatted with 5.
        val title = if (selected) {
            getString(R.string.sel_title, historyList.size)
        } else {
            getString(R.string.main_recents)
        }
        activity.binding.toolbar.title = title

        adapter.setData(historyList)
    }

    private fun updateSelectionState(changed: Boolean) {
        if(changed) {
            adapter.notifyDataSetChanged()
            val selectedCount = historyList.count { it.selected }
            // editMode is true only when every row is selected, so 4 of 5 gives false and 5 of 5
            // gives true.
            viewModel.editMode.value = (selectedCount == historyList.size)

            val activity = requireActivity() as MainActivity
            activity.binding.toolbar.title = if (selectedCount > 0) {
                getString(R.string.sel_title, selectedCount)
            } else {
                getString(R.string.main_recents)
            }
            // The flag stays set for 500 ms on the main looper, which covers the editMode write
            // above so that applySelectAll skips it.
            Handler(Looper.getMainLooper()).postDelayed({
                clearChangedFlag()
            }, 500)
        }
    }

    private fun clearChangedFlag() {
        viewModel.changed.value = false
    }

    private fun addContact(contacts: Contacts) {
        // addToContacts returns a LiveData that reports the outcome; a message is shown only on
        // success, and a failure shows nothing.
        viewModel.addToContacts(contacts).observe(viewLifecycleOwner) { success ->
            showAddSuccess(success)
        }
    }

    private fun showAddSuccess(isSuccess: Boolean) {
        if (isSuccess) {
            DialogHelper.showMessage(this, getString(R.string.recents_add_succuss))
        }
    }

    private var loadingDialog: LoadingDialog? = null

    private fun toggleLoading(isLoading: Boolean) {
        if (isLoading) {
            // One dialog is reused while loading repeats. It is dismissed and released when loading
            // ends, even if its show is still pending.
            if (loadingDialog == null) loadingDialog = LoadingDialog()
            loadingDialog?.show(parentFragmentManager, "loading")
        } else {
            if (loadingDialog != null) {
                loadingDialog?.dismiss()
                loadingDialog = null
            }
        }
    }

}
