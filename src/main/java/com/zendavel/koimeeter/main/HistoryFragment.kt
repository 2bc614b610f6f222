/*
 * Shows the saved call history in a RecyclerView, where a row can be picked to start a call,
 * swiped to delete it, or the whole list handed to an edit screen. onCreateView inflates the
 * binding, wires and refreshes the view model and attaches the adapter with a divider.
 * onViewCreated then fetches the history and subscribes to the view model's list and events. The
 * list observer keeps historyList and the adapter's data in step, and navigateToEdit reads
 * historyList, so it does nothing until a first list has arrived.
 */
package com.zendavel.koimeeter.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.navigation.NavController
import androidx.navigation.fragment.FragmentNavigatorExtras
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.main2.CallLogAdapter
import app.main2.HistoryEditDirections
import app.main2.HistoryViewModel
import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.data.source.local.models.History
import com.zendavel.koimeeter.data.source.local.models.toCalleeData
import common.DialogHelper
import common.EventObserver
import app.binding.FragmentHistoryBinding
import logging.Logger
import org.koin.androidx.viewmodel.ext.android.viewModel
import swipe.SwipeHelper

class HistoryFragment : BaseFragment() {

    /**
     * Koin resolves this view model lazily on first access, scoped to this fragment.
     */
    private val viewModel: HistoryViewModel by viewModel()
    /**
     * Set in onCreateView and cleared in onDestroyView, so the `!!` reads hold only while the view
     * exists.
     */
    private var binding: FragmentHistoryBinding? = null
    private lateinit var navController: NavController
    private lateinit var adapter: CallLogAdapter
    /**
     * Each list emission replaces this with a fresh mutable copy, so a swipe can remove a row from
     * it at once.
     */
    private lateinit var historyList: MutableList<History>

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing after the super call drops any items already in the menu, leaving only those
        // from menu_edit.
        menu.clear()
        inflater.inflate(R.menu.menu_edit, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Handle item selection
        val id = item.itemId

        // Handle item selection
        if (id == R.id.edit_item) {
            // Returning true marks the edit item as handled; other items go on to the super
            // implementation.
            navigateToEdit()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Logger.trace("onCreateView")
        // Without this the options menu callbacks above are never called for this fragment.
        setHasOptionsMenu(true)
        navController = findNavController()
        binding = FragmentHistoryBinding.inflate(inflater, container, false).also {
            it.lifecycleOwner = this
            it.viewModel = viewModel
            // onViewCreated calls refresh through baseViewModel, so it must point at this
            // view model first.
            baseViewModel = viewModel
            it.editKoicode.setViewModel(viewModel)
            viewModel.refresh()
        }
        adapter = CallLogAdapter(viewModel)
        val dividerItemDecoration = DividerItemDecoration(
            requireContext(),
            LinearLayoutManager.VERTICAL
        )
        var drawable = ResourcesCompat.getDrawable(
            resources,
            R.drawable.divider_layer,
            null
        )
        // getDrawable may return null; the decoration then keeps its default divider.
        if (drawable != null) {
            dividerItemDecoration.setDrawable(drawable)
        }
        binding!!.textEnterAction.run {
            adapter = this@HistoryFragment.adapter
            addItemDecoration(dividerItemDecoration)
        }
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter lives in a field past the view, so detaching it keeps it from holding the
        // destroyed RecyclerView.
        binding!!.textEnterAction.adapter = null
        binding = null
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Observe dialog result from DialogHelper
        DialogHelper.getDialogResultLiveData(this)?.observe(viewLifecycleOwner) { result ->
            if (result == "account_updated") {
                // Refresh user data after account update
                baseViewModel.refresh()
                // Only the "account_updated" result is acted on, and it is then cleared through
                // DialogHelper.
                DialogHelper.clearDialogResult(this)
            }
        }
        viewModel.fetchHistory()
        viewModel.historyList.observe(viewLifecycleOwner) { historyList ->
            this@HistoryFragment.historyList = historyList.toMutableList()
            // The adapter and historyList get the same list, so a swipe position indexes both
            // alike, and a row the swipe removes leaves both.
            adapter.setData(this@HistoryFragment.historyList)
        }

        // Hot to select device call
        viewModel.selectEvent.observe(viewLifecycleOwner, EventObserver {
            // The selected History is converted with toCalleeData and passed to the activity.
            dispatchToActivity(it.toCalleeData())
        })

        // Add Delete Observer
        viewModel.deleteEvent.observe(viewLifecycleOwner, EventObserver {
            // A delete event does not remove anything here; it opens the edit screen with the
            // current list.
            navigateToEdit()
        })

        // Add Swipe Observer
        SwipeHelper.buttonWidth = resources.getDimension(R.dimen.recycler_view_delete_item_width).toInt()
        // The anonymous SwipeHelper is built with the RecyclerView and kept in no field.
        object : SwipeHelper(requireContext(), binding!!.textEnterAction) {
            override fun instantiateUnderlayButton(
                viewHolder: RecyclerView.ViewHolder?,
                buttons: MutableList<UnderlayButton>?
            ) {
                // When buttons is null the swiped row gets no button.
                if (buttons != null) {
                    val ctx = requireContext()
                    val backgroundColor = resources.getColor(R.color.item_delete_background_color, null)
                    buttons.add(
                        UnderlayButton(
                            ctx,
                            R.drawable.ic_toolbar_delete,
                           backgroundColor
                        ) {
                            // it is the row position handed to the button callback; for rows [A,
                            // B, C] a swipe on B gives 1, removeAt(1) returns B, the list becomes
                            // [A, C] and row 1 is animated out.
                            val itemPosition = it
                            // The position comes from the swiped row and is taken out of the list
                            // the adapter shows.
                            val deleteHistory = historyList.removeAt(itemPosition)
                            // The local list is updated first, then the view model is asked to
                            // delete the same History.
                            viewModel.deleteHistory(deleteHistory)
                            adapter.notifyItemRemoved(itemPosition)
                        }
                    )
                }
            }
        }
    }

    private fun navigateToEdit() {
        // Before the first list emission the edit menu item and delete events do nothing.
        if (!::historyList.isInitialized) return

        // The RecyclerView is shared with the destination under the transition name
        // "SharedRecyclerView", which the destination view must also carry.
        val extras = FragmentNavigatorExtras(
            binding!!.textEnterAction to "SharedRecyclerView"
        )
        // toTypedArray copies the list, so later swipes here do not change the array already
        // passed on.
        val action = HistoryEditDirections.toAction(historyList.toTypedArray())
        navController.navigate(action, extras)
    }


}
