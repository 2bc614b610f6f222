/*
 * Shows a found device's details in a dialog and lets the user add it to contacts. The
 * SearchDeviceResult comes from navigation arguments, and the layout is bound to it, the resolved
 * UserInfoViewModel and AvatarHolder. Result events from the view model are checked against the
 * positive button. A device whose code equals the user's own saved koiCode is refused; otherwise
 * it is added and the outcome shown in a message. Every dismissal sends a "UserInfoDialog_dismiss"
 * result.
 */
package com.zendavel.koimeeter.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelStoreOwner
import androidx.navigation.NavArgsLazy
import androidx.savedstate.SavedStateRegistryOwner
import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.data.source.local.models.Contacts
import com.zendavel.koimeeter.data.source.remote.models.SearchDeviceResult
import com.zendavel.koimeeter.data.source.remote.models.toContacts
import app.binding.DialogUserInfoBinding
import di.android.resolveViewModel
import org.koin.androidx.viewmodel.ViewModelOwner
import app.contacts.AppPreferences
import ui.dialog.UserInfoDialogArgs
import ui.dialog.UserInfoViewModel
import common.AvatarHolder
import common.EventObserver
import common.sendResult
import common.showMessage

class UserInfoDialog: DialogFragment() {

    /**
     * Arguments are parsed into UserInfoDialogArgs on the first read of args and then cached;
     * reading args with no arguments bundle throws IllegalStateException.
     */
    private val argsDelegate = NavArgsLazy(UserInfoDialogArgs::class) { this.arguments ?: throw IllegalStateException("Fragment $this has null arguments") }

    private val args: UserInfoDialogArgs
        get() = argsDelegate.value

    /**
     * Resolved on first use, with this fragment as both view-model store owner and saved-state
     * registry owner; LazyThreadSafetyMode.NONE does no locking, so it must be accessed from one
     * thread.
     */
    private val contactsViewModel: UserInfoViewModel by lazy(LazyThreadSafetyMode.NONE) {
        resolveViewModel(
            null,
            UserInfoViewModel::class,
            { ViewModelOwner.from(this as ViewModelStoreOwner, this as? SavedStateRegistryOwner) },
            null
        )
    }

    private lateinit var binding: DialogUserInfoBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val deviceResult: SearchDeviceResult = args.userInfo
        binding = DialogUserInfoBinding.inflate(inflater, container, false)
        binding.searchViewModel = contactsViewModel
        binding.deviceResult = deviceResult
        binding.viewModel = AvatarHolder

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only events whose payload is the positive button view start the add; any other payload
        // is ignored.
        contactsViewModel.result.observe(viewLifecycleOwner, EventObserver {
            if (it == binding.positiveButton) {
                val searchResult = args.userInfo
                val sharedPref = AppPreferences.getInstance(requireContext())
                // Matching the stored koiCode stops the user from adding their own device; a
                // message is shown and nothing is added.
                if(searchResult.deviceCode == sharedPref.koiCode) {
                    // add own to contact not allowed.
                    val text = getString(R.string.scan_msg_unable_set)
                    showMessage(text)
                    return@EventObserver
                }
                val contact = args.userInfo.toContacts()
                // Each value emitted by the returned LiveData dismisses the dialog and shows
                // either the success message or the already-added message.
                val data: LiveData<Boolean> = contactsViewModel.addToContacts(contact)
                data.observe(viewLifecycleOwner, Observer {
                    showAddResult(contact, it)
                })
            }
        })
    }

    private fun showAddResult(contact: Contacts, addOk: Boolean) {
        // Dismissing here also leads to onDismiss, so the dismiss result is sent after an add
        // attempt as well.
        this.dismiss()
        val text = if (addOk) {
            getString(R.string.scan_add_success, contact.displayName)
        } else {
            getString(R.string.has_been_added_contact, contact.displayName)
        }
        showMessage(text)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This is sent on every dismissal, whether it comes from the add flow or from the user.
        sendResult("UserInfoDialog_dismiss")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate, before the dialog is built, so the dialog picks up the app
        // theme.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.My_Theme_AppCompat_Dialog)
    }

    companion object FACTORY
}
