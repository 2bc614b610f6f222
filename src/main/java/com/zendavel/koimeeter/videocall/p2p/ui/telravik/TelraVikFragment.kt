/*
 * Drives the outgoing-call screen, from the first ring to either a hand-off to VideoCallActivity
 * or the closing of the host CallingActivity. onCreate registers the fragment with the activity
 * and sets baseViewModel, which onCreateView then relies on. onCreateView observes the call state
 * and the device search, and then starts both the search and the call using the launching intent's
 * extras. Every terminal call status ends in a view model release and an activity finish. Pausing
 * the screen or pressing back cancels the call.
 */
package com.zendavel.koimeeter.videocall.p2p.ui.telravik

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.databinding.DataBindingUtil
import app.binding.CallScreenBinding
import app.call2.CallNotifier
import app.call2.CallState
import app.call2.CallStatus
import app.data.Resource
import app.errors.ErrorDialogManager
import app.call.CallProtocol
import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.data.source.remote.models.SearchDeviceResponse
import com.zendavel.koimeeter.data.source.remote.models.toContacts
import com.zendavel.koimeeter.videocall.p2p.CallingActivity
import com.zendavel.koimeeter.videocall.p2p.VideoCallActivity
import com.zendavel.koimeeter.videocall.p2p.ui.BaseCallFragment
import logging.Logger
import org.koin.androidx.viewmodel.ext.android.viewModel
import telravik.TelraVikViewModel
import app.rtc.RtcArch

class TelraVikFragment : BaseCallFragment() {

    private val viewModel: TelraVikViewModel by viewModel()
    private var binding: CallScreenBinding? = null
    /**
     * The fragment, view model and launching intent arrive as arguments rather than being
     * captured. A null status, or any status not listed below, leaves the screen unchanged.
     */
    private val onCallingStateChanged = { fragment: TelraVikFragment, viewModel: TelraVikViewModel,
                                          intent: Intent, callStatus: CallStatus? ->
        Logger.log("CallingState $callStatus")
        when (callStatus) {
            // All four failure outcomes share one teardown: stop the ring, drop pending handler
            // work, release the view model, clear the global calling flag, then finish the host
            // activity.
            CallStatus.CANCELED, CallStatus.REJECTED,
            CallStatus.FAILED, CallStatus.TIMEOUT -> {
                //Stop Ring
                CallNotifier.getInstance(fragment.requireContext()).cancel()
                // Passing null clears every pending callback and message, so no delayed step runs
                // after the activity is gone.
                fragment.handler.removeCallbacksAndMessages(null)
                viewModel.release()
                val activity = fragment.requireActivity() as CallingActivity
                // Only this failure branch resets the calling flag. COMPLETE leaves it set.
                CallState.setCalling(false)

                activity.finish()

            }
            CallStatus.COMPLETE -> {
                val activity = fragment.requireActivity() as CallingActivity
                // setPackage pins the intent to this app's own package.
                val callIntent = Intent(fragment.requireContext(), VideoCallActivity::class.java)
                callIntent.setPackage(fragment.requireContext().packageName)
                callIntent.putExtra("function_type", CallProtocol.FunctionType.MEETING_OUTGOING)
                // The answer type is copied only when call_type holds a CallProtocol.AnswerType. A
                // missing extra or a value of another type adds nothing.
                intent.getSerializableExtra("call_type").let {
                    (it as? CallProtocol.AnswerType)?.let { it1 ->
                        callIntent.putExtra("answer_type", it1)
                    }
                }
                callIntent.putExtra("extra_host", viewModel.host)
                callIntent.putExtra("extra_self", viewModel.self)
                callIntent.putExtra("extra_partner", viewModel.partner)
                // partnerCode is read as its value at the moment of completion, so it may be null
                // here.
                callIntent.putExtra("extra_partner_code", viewModel.partnerCode.value)
                callIntent.putExtra("extra_session", viewModel.session)
                callIntent.putExtra("extra_rtc_arch", RtcArch.SFU)
                callIntent.putStringArrayListExtra("extra_meeting_tunnel", viewModel.tunnels)
                // The next activity is started before the handler is cleared, the view model
                // released and this activity finished.
                fragment.startActivity(callIntent)
                fragment.handler.removeCallbacksAndMessages(null)
                viewModel.release()
                activity.finish()
            }
            else -> {
            }
        }
    }


    /**
     * Turns the partner-code lookup into either a contact update or a cancelled call.
     */
    private val onDeviceSearchResult = { viewModel: TelraVikViewModel, fragment: TelraVikFragment,
                                         it: Resource<*> ->

        when (it.status) {
            Resource.Status.SUCCESS -> {
                // Null data or an empty result list sets the state to CANCELED. Through the
                // callState observer, that runs the failure teardown above before the
                // CALLEE_NOT_EXIST dialog is shown.
                if (it.data == null || (it.data as SearchDeviceResponse).result.isEmpty()) {
                    viewModel.callState.value = CallStatus.CANCELED
                    ErrorDialogManager.getInstance(fragment.requireContext())
                        .show(ErrorDialogManager.ErrorCode.CALLEE_NOT_EXIST, null)
                } else {
                    // Only the first match is used. With three devices returned, result[0] becomes
                    // the contact.
                    viewModel.updateContacts((it.data as SearchDeviceResponse).result[0].toContacts())
                }

            }
            // An error only shows the UNKNOWN dialog with the throwable and message. The call
            // state is left as it is.
            Resource.Status.ERROR -> {

                ErrorDialogManager.getInstance(fragment.requireContext()).show(
                    ErrorDialogManager.ErrorCode.UNKNOWN,
                    it.error?.throwable,
                    Bundle().apply {
                        putString("msg_error_description", it.error?.message)
                    })
            }
            else -> {
            }
        }

    }

    /**
     * This is valid only between onCreateView and onDestroyView. Outside that window, the non-null
     * assertion throws.
     */
    private fun getBinding(): CallScreenBinding {
        return binding!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // baseViewModel is assigned in onCreate, which runs before onCreateView.
        val viewModel = baseViewModel as TelraVikViewModel
        binding = DataBindingUtil
                .inflate(inflater, R.layout.fragment_outgoing_meeting, container, false)

        // A lifecycle owner lets LiveData used in the layout update the views.
        getBinding().lifecycleOwner = this
        getBinding().setViewModel(viewModel)

        val intent = requireActivity().intent
        // Both observers are tied to the view lifecycle, so they detach when the view is
        // destroyed.
        viewModel.callState.observe(viewLifecycleOwner) { callStatus: CallStatus? -> onCallingStateChanged(this, viewModel, intent, callStatus) }
        viewModel.searchResult.observe(viewLifecycleOwner) {
            onDeviceSearchResult(viewModel, this, it)
        }

        // A missing code becomes an empty string and is still searched.
        val partnerCode: String = intent.getStringExtra("extra_partner_code") ?: ""

        viewModel.searchDevice(partnerCode)

        val host: String = intent.getStringExtra("extra_host") ?: ""
        val partner = intent.getStringExtra("extra_partner") ?: ""
        // When callee_type is absent, the default "QNE" is used.
        val calleeType = intent.getStringExtra("callee_type") ?: "QNE"
        // The call starts without waiting for the search. A failed or empty search later cancels
        // it through callState.
        viewModel.startCall(
                host,
                partner,
                partnerCode,
                calleeType,
                intent.getStringExtra("extra_partner_name"),
                intent.getStringExtra("extra_partner_avatar_url")
        )

        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding stops the fragment from holding the destroyed view.
        binding = null
        val activity = requireActivity() as CallingActivity
        // This undoes the registration made in onCreate.
        activity.currentFragment = null
    }

    /**
     * Any pause cancels the call, for example when the app goes to the background.
     */
    override fun onPause() {
        viewModel.cancelCall()
        super.onPause()
    }

    /**
     * A start request for a session is answered by rejecting that session with the SFU reject
     * type.
     */
    override fun startCall(session: String) {
        viewModel.reject(session, CallProtocol.RejectType.SFU)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.log("onCreate")
        super.onCreate(savedInstanceState)
        // Registering here lets the activity reach this fragment until onDestroyView clears it.
        val activity = requireActivity() as CallingActivity
        activity.currentFragment = this
        baseViewModel = viewModel
        // The callback is enabled and bound to this fragment's lifecycle. It replaces the default
        // back behaviour with a call cancel, and it is removed when the fragment is destroyed.
        activity.onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Logger.log("OnBackPressed")
                //finish call
                (baseViewModel as TelraVikViewModel).cancelCall()
            }
        })
    }
}
