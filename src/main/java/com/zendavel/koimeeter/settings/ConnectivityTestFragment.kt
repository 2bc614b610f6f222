/*
 * Shows the results of two connectivity checks, a notification test and a NAT STUN test, whose
 * states come from ConnectivityTestViewModel as LiveData. A local broadcast with action
 * "action_noti_test" reaches NotificationTestReceiver, which marks the notification test
 * successful in the view model. Both state observers feed showResultDialog. It waits until neither
 * test is TESTING, then shows a TestingResultDialog with one suggestion per failure. The receiver
 * is registered in onCreateView and unregistered in onDestroyView, so it acts only while the view
 * exists.
 */
package com.zendavel.koimeeter.settings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import client.ApiClientHolder
import app.binding.FragmentConnectivityTestBinding
import app.connectivity.ConnectivityTestViewModel
import app.connectivity.TestState
import logging.Logger
import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.dialog.LoadingDialog
import com.zendavel.koimeeter.dialog.TestingResultDialog
import org.koin.androidx.viewmodel.ext.android.viewModel
import ui.dialog.TestingResult

class ConnectivityTestFragment : Fragment() {

    private var _binding: FragmentConnectivityTestBinding? = null

    private val viewModel: ConnectivityTestViewModel by viewModel()
    private lateinit var broadcastReceiver: NotificationTestReceiver

    private val binding: FragmentConnectivityTestBinding
        get() = _binding!!

    private val loadingDialog by lazy { LoadingDialog() }

    // Set once the result dialog has been shown for the current view and finished tests.
    private var resultDialogShown = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentConnectivityTestBinding.inflate(inflater, container, false).apply {
            lifecycleOwner = this@ConnectivityTestFragment
            setViewModel(this@ConnectivityTestFragment.viewModel)
        }

        // Registration and unregistration both go through the application context's
        // LocalBroadcastManager, so onDestroyView removes the receiver from the same instance it
        // was added to.
        val intentFilter = IntentFilter()
        intentFilter.addAction("action_noti_test")
        broadcastReceiver = NotificationTestReceiver(viewModel)
        LocalBroadcastManager.getInstance(requireContext().applicationContext)
            .registerReceiver(broadcastReceiver, intentFilter)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LocalBroadcastManager.getInstance(requireContext().applicationContext)
            .unregisterReceiver(broadcastReceiver)
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A recreated view starts with no dialog shown, so finished tests can show their result
        // again. Observing through viewLifecycleOwner removes these observers together with the
        // view.
        resultDialogShown = false
        viewModel.notificationStateLive.observe(viewLifecycleOwner, this::onNotificationStateChanged)
        viewModel.natStunStateLive.observe(viewLifecycleOwner, this::onNatStunStateChanged)
    }

    /**
     * Only the notification test drives the loading dialog: TESTING shows it, and showResultDialog
     * dismisses it once a result is shown.
     */
    private fun onNotificationStateChanged(state: TestState?) {
        when (state) {
            TestState.TESTING -> {
                loadingDialog.show(parentFragmentManager, null)
            }
            TestState.SUCCESS, TestState.FAILED -> {
                Logger.log("Notification Test = ${state.name}")

                showResultDialog()
            }
            else -> {
                Logger.log(state!!.name)
            }
        }
    }

    private fun onNatStunStateChanged(state: TestState?) {
        when (state) {
            TestState.SUCCESS, TestState.FAILED -> {
                Logger.log("NAT STUN Test = ${state.name}")

                showResultDialog()
            }
            else -> {
                Logger.log(state!!.name)
            }
        }
    }

    /**
     * Either observer may call this when its own test finishes, so it first checks the other test.
     * If notification SUCCESS arrives while NAT STUN is TESTING, it returns early. When NAT STUN
     * later reports FAILED, both tests are done and the dialog lists the firewall warning.
     */
    private fun showResultDialog() {
        val apiClientHolder = ApiClientHolder.getInstance(requireContext())

        //Make sure both test finished
        if (viewModel.notificationStateLive.value == TestState.TESTING ||
            viewModel.natStunStateLive.value == TestState.TESTING
        ) {
            // Clearing the flag while a test runs lets a rerun show a fresh dialog once it
            // finishes.
            resultDialogShown = false
            return
        }
        // Both observers can report a finished state for the same run, so this guard keeps a
        // second dialog from opening.
        if (resultDialogShown) {
            return
        }
        resultDialogShown = true

        //Everything success
        val dialogBuilder = if (viewModel.notificationStateLive.value == TestState.SUCCESS &&
            viewModel.natStunStateLive.value == TestState.SUCCESS &&
            apiClientHolder.isRtcBound
        ) {
            // The builder gets no items only when both tests passed and the RTC binding is in
            // place.
            TestingResultDialog.TestingResultDialogBuilder()
        } else {
            // Items keep a fixed order: RTC bind failure, then the firewall warning for a failed
            // NAT STUN test, then the notification warning.
            val items = mutableListOf<TestingResult>()
            if (!apiClientHolder.isRtcBound) {
                val itemTitle = getString(R.string.localized_rtc_bind_fail)
                val itemSubtitle = getString(R.string.localized_suggest_fail_rtc_bind)
                items.add(TestingResult(itemTitle, itemSubtitle))
            }
            if (viewModel.natStunStateLive.value == TestState.FAILED) {
                val itemTitle = getString(R.string.localized_firewall_warn)
                val itemSubtitle = getString(R.string.localized_suggest_firewall)
                items.add(TestingResult(itemTitle, itemSubtitle))
            }
            if (viewModel.notificationStateLive.value == TestState.FAILED) {
                val itemTitle = getString(R.string.localized_notification_warn)
                val itemSubtitle = getString(R.string.localized_suggest_noti_action)
                items.add(TestingResult(itemTitle, itemSubtitle))
            }
            TestingResultDialog.TestingResultDialogBuilder()
                .setItems(items)
        }

        dialogBuilder.show(parentFragmentManager)

        // The dismissal comes after the result dialog is shown, and only if the loading dialog is
        // visible.
        if (loadingDialog.isVisible) {
            loadingDialog.dismiss()
        }
    }

    private class NotificationTestReceiver(private val viewModel: ConnectivityTestViewModel) :
        BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent yields a null action, which is ignored along with any other action.
            val action = intent?.action
            when (action) {
                "action_noti_test" -> {
                    viewModel.markNotificationSuccess()
                }
            }
        }
    }
}
