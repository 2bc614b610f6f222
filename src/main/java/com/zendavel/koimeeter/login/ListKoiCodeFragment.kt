/*
 * Shows the accounts handed in through navigation arguments as a swipeable list, and lets the user
 * bind this device to one of them or unbind several. Tapping an item makes the view model emit a
 * contacts event. In normal mode that tap asks to continue, fetches a Firebase messaging token and
 * calls bindDevice. After the overflow menu switches to deletion mode, the same tap instead
 * toggles the item's selected flag. The ready and submitted LiveData pair keeps the toolbar count
 * and the select-all state in step. A true value from loading swaps the Koin scope and opens
 * MainActivity, and remaining accounts are written back into the fragment arguments so a rebuilt
 * view keeps removed ones out.
 */
package com.zendavel.koimeeter.login

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.FirebaseMessaging
import com.zendavel.koimeeter.MainActivity
import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.data.source.local.models.Contacts
import com.zendavel.koimeeter.dialog.LoadingDialog
import com.zendavel.koimeeter.dialog.MessageDialog
import app.binding.FragmentListKoicodeBinding
import app.contacts.AppPreferences
import swipe.SwipeHelper
import login.ContactsAdapter
import login.ListKoiCodeFragmentArgs
import login.ListKoiCodeFragmentDirections
import login.ListKoiCodeViewModel
import kotlinx.coroutines.runBlocking
import logging.Logger
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import app.data.Resource
import common.EventObserver
import common.showMessage

class ListKoiCodeFragment : Fragment() {

    /**
     * Holds the view binding only between onCreateView and onDestroyView; any binding!! outside
     * that span throws.
     */
    private var binding: FragmentListKoicodeBinding? = null

    private lateinit var navController: NavController
    /**
     * Kept from onCreateOptionsMenu so the menu can later be swapped between menu_more and
     * menu_delete; being lateinit, it must be set before onOptionsItemSelected or
     * onExitSelectionClick run.
     */
    private lateinit var menu: Menu
    private lateinit var menuInflater: MenuInflater
    /**
     * Working list of accounts given to the adapter; every removal here is followed by
     * notifyDataSetChanged and saveAccountList.
     */
    private lateinit var accountList: MutableList<Contacts>
    private lateinit var adapter: ContactsAdapter

    /**
     * Null until onViewCreated builds it, so the setSelectionMode call from onCreateView leaves
     * swipe state untouched.
     */
    private var swipeController: SwipeHelper? = null

    private val viewModel: ListKoiCodeViewModel by viewModel()
    private val navArgs: ListKoiCodeFragmentArgs by navArgs()
    /**
     * One lazily built dialog shared by unbinding and by the bindEvent stream.
     */
    private val loadingDialog: LoadingDialog by lazy { LoadingDialog() }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        this.menu = menu
        this.menuInflater = inflater

        // Clearing first keeps items from an earlier inflation out of the menu.
        menu.clear()
        inflater.inflate(R.menu.menu_more, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Show selection mode
        setHasOptionsMenu(true)
        // Passing true means normal mode: swipe on, and a back icon that leads to the login
        // screen. Nothing changes if the host is not a LoginActivity.
        setSelectionMode(true)

        binding = FragmentListKoicodeBinding.inflate(inflater, container, false)
        binding!!.lifecycleOwner = this
        binding!!.viewModel = viewModel

        navController = findNavController()
        // Throws if the navigation arguments carry no account list.
        accountList = navArgs.accountList!!.toMutableList()

        // Get previous account list, if it was saved
        arguments?.getParcelableArray(ACCOUNT_LIST_KEY)?.let {
            // A list saved by saveAccountList() replaces the one from the navigation arguments, so
            // accounts removed earlier stay removed when this view is rebuilt. The stored array may
            // come back as a plain Parcelable array, so each element is cast to Contacts.
            accountList = it.map { item -> item as Contacts }.toMutableList()
        }

        // Set account adapter
        adapter = ContactsAdapter(viewModel, accountList)
        adapter.setLifecycleOwner(this)

        val dividerItemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        ResourcesCompat.getDrawable(resources, R.drawable.divider, null)?.let {
            dividerItemDecoration.setDrawable(it)
        }

        binding!!.recyclerView.run {
            adapter = this@ListKoiCodeFragment.adapter
            addItemDecoration(dividerItemDecoration)
        }

        binding!!.actionButton.setOnClickListener { setupToolbar(it) }

        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Detaching the adapter before dropping the binding stops the RecyclerView from
        // referencing the adapter, which lives on as a field.
        binding!!.recyclerView.adapter = null
        binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Enter deletion mode
            R.id.more_item -> {
                // Deletion mode turns swipe off, shows the cancel icon and the delete menu;
                // showDialog true makes taps toggle selection instead of opening the bind dialog.
                setSelectionMode(false)
                menu.clear()
                menuInflater.inflate(R.menu.menu_delete, menu)
                viewModel.showDialog.value = true
                true
            }
            // Confirm
            R.id.delete_item -> {
                // Confirming calls onDeleteConfirmed, which unbinds every selected account.
                MessageDialog.Builder()
                    .setCancelable(false)
                    .setMessage(getString(R.string.setup_msg_delete_code))
                    .setPositiveButton(getString(R.string.setup_delete), this::onDeleteConfirmed)
                    .setNegativeButton(getString(R.string.setup_cancel))
                    .show(parentFragmentManager)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.contacts.observe(viewLifecycleOwner, EventObserver {

            // showDialog must already hold a value when the first event arrives, or the !! throws.
            if (viewModel.showDialog.value!!) {

                it.selected = !it.selected
                adapter.notifyDataSetChanged()

            } else {

                MessageDialog.Builder()
                    .setCancelable(false)
                    .setMessage(getString(R.string.setup_device_signed_out))
                    .setPositiveButton(getString(R.string.setup_continue), { _, _ ->
                        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->

                            if (!task.isSuccessful) {
                                Logger.error("Get FCM token failed!")
                                return@addOnCompleteListener
                            }

                            // Get new FCM registration token
                            val token = task.result
                            Logger.debug("FCM Token received")
                            // The task result is cast to String and sent together with the tapped
                            // item's koiCode and displayName.
                            viewModel.bindDevice(token as String, it.koiCode, it.displayName)
                        }
                    })
                    .setNegativeButton(getString(R.string.setup_cancel))
                    .show(parentFragmentManager)
            }
        })

        // ready and submitted feed each other through onSelectionChanged and onSelectAllChanged;
        // the ready flag keeps a count update from being read as a select-all request.
        viewModel.ready.observe(viewLifecycleOwner, this::onSelectionChanged)
        viewModel.submitted.observe(viewLifecycleOwner, this::onSelectAllChanged)
        // Any true value from loading is handled as success and leaves for MainActivity.
        viewModel.loading.observe(viewLifecycleOwner, this::onSignOutSuccess)
        viewModel.error.observe(viewLifecycleOwner, EventObserver {
            showMessage(it)
        })

        viewModel.bindEvent.observe(viewLifecycleOwner, EventObserver {
            if (it) {
                loadingDialog.show(parentFragmentManager, null)
            } else if (loadingDialog.isAdded) {
                loadingDialog.dismiss()
            }
        })

        // Set on the class before the instance below is built, so the underlay buttons use this
        // width.
        SwipeHelper.buttonWidth = resources.getDimension(R.dimen.recycler_view_delete_item_width).toInt()

        swipeController = object : SwipeHelper(requireContext(), binding!!.recyclerView) {

            override fun instantiateUnderlayButton(viewHolder: RecyclerView.ViewHolder?, buttons: MutableList<UnderlayButton>?) {

                buttons?.let {
                    // The click lambda's argument is passed to showDeleteDialog as the list
                    // position of the swiped row.
                    it.add(UnderlayButton(
                        requireContext(),
                        R.drawable.ic_toolbar_delete,
                        resources.getColor(R.color.item_delete_background_color, null),
                        clickListener = {
                            showDeleteDialog(it)
                        }))
                }
            }
        }
    }

    private fun saveAccountList() {
        // onCreateView reads this array back in place of the navigation argument list.
        arguments?.putParcelableArray(ACCOUNT_LIST_KEY, accountList.toTypedArray())
    }

    private fun setupToolbar(view: View) {

        (requireActivity() as? LoginActivity)?.binding?.toolbar?.run {
            // On the create screen, the toolbar's navigation icon returns here through navigateUp.
            setNavigationOnClickListener(::onToolbarNavigationClick)
        }

        navController.navigate(ListKoiCodeFragmentDirections.actionToCreateKoiCodeFragment())
    }

    private fun onToolbarNavigationClick(view: View) {
        navController.navigateUp()
    }

    private fun onDeleteConfirmed(dialog: DialogInterface, which: Int) {
        unbindDevice()
    }

    private fun onSignOutSuccess(success: Boolean) {

        // A false value does nothing.
        if (success) {

            // The current scope is closed and deleted before a USER_SCOPE scope is created under
            // the stored koiCode. After that, MainActivity starts and this activity finishes.
            getKoin().getScope("").close()
            getKoin().deleteScope("")

            val appPreferences = AppPreferences.getInstance(requireContext())
            getKoin().createScope(appPreferences.koiCode, named("USER_SCOPE"))

            // Go to main activity
            requireActivity().startActivity(Intent(requireContext(), MainActivity::class.java))
            requireActivity().finish()
        }
    }

    // Update select-all state and toolbar title when the selection changed
    private fun onSelectionChanged(changed: Boolean) {

        if (changed) {

            adapter.notifyDataSetChanged()

            // Example: with three accounts and two selected, submitted becomes false and the title
            // is built from sel_title with 2; with all three selected, submitted becomes true.
            val count = accountList.count { it.selected }
            // This is set while ready is still true, so the onSelectAllChanged call it triggers
            // returns early instead of rewriting every selected flag.
            viewModel.submitted.value = count == accountList.size

            (requireActivity() as LoginActivity).binding.toolbar.title = if (count > 0) getString(R.string.sel_title, count)
                                                                         else getString(R.string.setup_select_koicode)

            // ready falls back to false after 500 ms. From then on, a submitted change is again
            // taken as a select-all or clear-all request.
            Handler(Looper.getMainLooper()).postDelayed({ viewModel.ready.value = false }, 500)
        }
    }

    private fun onSelectAllChanged(selected: Boolean) {

        // A true ready means the change came from onSelectionChanged, whose flags already match
        // the list.
        if (viewModel.ready.value!!) {
            return
        }

        accountList.forEach {
            it.selected = selected
        }

        (requireActivity() as LoginActivity).binding.toolbar.title = if (selected) getString(R.string.sel_title, accountList.size)
                                                                     else getString(R.string.setup_select_koicode)
        adapter.notifyDataSetChanged()
    }

    private fun setSelectionMode(enabled: Boolean) {

        // Without a LoginActivity host, neither mode changes anything.
        val toolbar = (requireActivity() as? LoginActivity)?.binding?.toolbar ?: return

        if (enabled) {

            swipeController?.setSwipeEnabled(true)

            toolbar.run {
                setNavigationIcon(R.drawable.abc_ic_ab_back_material)
                setNavigationOnClickListener(::onAddAccountClick)
            }

        } else {

            // adapter must be initialized by now; this branch runs only from the menu, after
            // onCreateView.
            adapter.notifyDataSetChanged()

            swipeController?.setSwipeEnabled(false)

            toolbar.run {
                setNavigationIcon(R.drawable.ic_toolbar_cancel)
                setNavigationOnClickListener { onExitSelectionClick(toolbar, it) }
            }
        }
    }

    private fun onAddAccountClick(view: View) {

        // Clear preferences
        AppPreferences.getInstance(requireContext()).clearPreferences()

        // Navigates to the login screen with the preferences already cleared.
        navController.navigate(ListKoiCodeFragmentDirections.actionToLoginFragment())
    }

    private fun onExitSelectionClick(toolbar: Toolbar, view: View) {

        // Restores normal mode: swipe on, back icon, and navigation to the login screen.
        setSelectionMode(true)

        toolbar.title = getString(R.string.setup_select_koicode)

        menu.clear()
        menuInflater.inflate(R.menu.menu_more, menu)
        // With showDialog false, taps open the bind dialog again instead of toggling selection.
        viewModel.showDialog.value = false

        accountList.forEach {
            it.selected = false
        }
    }

    private fun unbindDevice() {

        // Dismissed by the first result observer that reports success or error, or below when no
        // account is selected.
        loadingDialog.show(parentFragmentManager, null)

        accountList.filter { it.selected }.forEach { account ->

            // Start observing the unbind result of each selected account
            runBlocking {
                // runBlocking wraps the call on the main thread. Each returned LiveData gets its
                // own observer tied to the view lifecycle, and statuses other than success or
                // error return before the dismiss.
                viewModel.unbindDevice(account.deviceId, account.token).observe(viewLifecycleOwner) {

                    when (it.status) {

                        Resource.Status.SUCCESS -> {
                            // Removing inside the loop is possible because forEach walks the
                            // separate list made by filter.
                            accountList.remove(account)
                            adapter.notifyDataSetChanged()
                            saveAccountList()
                        }
                        Resource.Status.ERROR    -> {

                            it.error?.let { showMessage(it.message) }
                            Logger.error(Log.getStackTraceString(it.error?.throwable))
                        }
                        else -> return@observe
                    }

                    loadingDialog.dismiss()
                }
            }
        }

        // When ready is false, this runs onSelectAllChanged(false), which clears every selected
        // flag and resets the title.
        viewModel.submitted.value = false
        (requireActivity() as LoginActivity).binding.toolbar.title = getString(R.string.setup_select_koicode)

        // With no account selected at this point, the dialog is dismissed here.
        if (accountList.none { it.selected }) loadingDialog.dismiss()
    }

    private fun showDeleteDialog(position: Int) {

        MessageDialog.Builder()
            .setCancelable(false)
            .setMessage(getString(R.string.setup_msg_delete_code))
            .setPositiveButton(getString(R.string.setup_delete), { dialog, which -> deleteAccount(position, dialog, which) })
            .setNegativeButton(getString(R.string.setup_cancel))
            .show(parentFragmentManager)
    }

    private fun deleteAccount(position: Int, dialog: DialogInterface, which: Int) {

        // position must be a valid index into accountList, as given by the swiped row.
        val account = accountList[position]

        // Unlike unbindDevice, this shows no loading dialog and has no runBlocking around the
        // call.
        viewModel.unbindDevice(account.deviceId, account.token).observe(viewLifecycleOwner) {

            when (it.status) {

                Resource.Status.SUCCESS -> {
                    accountList.remove(account)
                    adapter.notifyDataSetChanged()
                    saveAccountList()
                }
                Resource.Status.ERROR   -> {

                    it.error?.let { error ->
                        // For this error code the account is removed locally as well
                        if (error.code == 1020001) {
                            accountList.remove(account)
                            adapter.notifyDataSetChanged()
                            saveAccountList()
                        } else {
                            showMessage(error.message)
                        }
                    }

                    // Logged in both error branches, including the one that removes the account
                    // locally.
                    Logger.error(Log.getStackTraceString(it.error?.throwable))
                }
                else -> {}
            }
        }
    }

    companion object {

        /**
         * Bundle key under which saveAccountList stores the remaining accounts in the fragment
         * arguments.
         */
        private const val ACCOUNT_LIST_KEY = "reserveAccountList"
    }
}
