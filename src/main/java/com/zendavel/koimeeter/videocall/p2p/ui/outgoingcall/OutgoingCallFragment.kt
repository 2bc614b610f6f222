/*
 * Runs the caller's side of a P2P call. In onCreate it registers itself with the hosting
 * CallingActivity and routes back presses to cancelling the call. onCreateView binds the shared
 * view model, looks up the callee by partner code and starts the call from the launching intent's
 * extras. Call-state changes decide how the screen ends: failure-type states tear down and finish,
 * COMPLETE hands off to VideoCallActivity as a P2P call, and TRANSFER hands off as an SFU meeting.
 * Pausing cancels the call, and startCall answers or rejects a session depending on whether the
 * partner code matches.
 */
package com.zendavel.koimeeter.videocall.p2p.ui.outgoingcall

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import app.binding.OutgoingCallBinding
import app.call2.CallNotifier
import app.call2.CallState
import app.call2.CallStatus
import com.zendavel.koimeeter.data.source.remote.models.toContacts
import com.zendavel.koimeeter.videocall.p2p.CallingActivity
import com.zendavel.koimeeter.videocall.p2p.VideoCallActivity
import com.zendavel.koimeeter.videocall.p2p.ui.BaseCallFragment
import app.data.Resource
import app.errors.ErrorDialogManager
import app.errors.ErrorDialogManager.ErrorCode
import logging.Logger
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.outgoingcall.OutgoingCallViewModel
import app.rtc.RtcArch
import app.call.CallProtocol.AnswerType
import app.call.CallProtocol.FunctionType
import app.call.CallProtocol.RejectType

class OutgoingCallFragment : BaseCallFragment() {
    private val viewModel by viewModel<OutgoingCallViewModel>()
    private var _binding: OutgoingCallBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, which nulls it; reading it outside that
     * window throws.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The cast holds because onCreate, which runs first, assigns viewModel to baseViewModel.
        val vm = baseViewModel as OutgoingCallViewModel
        _binding = OutgoingCallBinding.inflate(inflater, container, false).also {
            it.lifecycleOwner = this
            it.viewModel = vm
        }

        vm.callState.observe(viewLifecycleOwner) { callState ->
            Logger.log("CallingState $callState")
            val activity = requireActivity().intent

            when (callState) {
                // These four outcomes share one teardown: the notifier is cancelled, pending
                // handler callbacks are dropped, the view model is released and the activity
                // finishes without starting another screen.
                CallStatus.FAILED, CallStatus.CANCELED, CallStatus.REJECTED, CallStatus.TIMEOUT -> {
                    CallNotifier.getInstance(requireContext()).cancel()
                    handler.removeCallbacksAndMessages(null)
                    vm.release()
                    val callingAct = requireActivity() as CallingActivity
                    // Only this branch clears the global calling flag; the COMPLETE and TRANSFER
                    // branches leave it as is.
                    CallState.setCalling(false)
                    callingAct.finish()
                }
                CallStatus.COMPLETE -> {
                    val callingAct = requireActivity() as CallingActivity
                    Intent(requireContext(), VideoCallActivity::class.java).also { videoCall ->
                        videoCall.setPackage(requireContext().packageName)
                        // The answer type is chosen from vm.isVideo() at hand-off, while call_type
                        // is copied unchanged from the CallingActivity intent.
                        videoCall.putExtra("function_type", FunctionType.VIDEO_CALL_OUTGOING)
                        videoCall.putExtra("extra_host", vm.host)
                        videoCall.putExtra("extra_self", vm.self)
                        videoCall.putExtra("extra_partner", vm.partner)
                        videoCall.putExtra("extra_session", vm.session)
                        videoCall.putExtra("answer_type", if (vm.isVideo()) AnswerType.VIDEO else AnswerType.AUDIO)
                        videoCall.putExtra("call_type", callingAct.intent.getSerializableExtra("call_type"))
                        videoCall.putExtra("extra_rtc_arch", RtcArch.P2P)
                        startActivity(videoCall)
                    }
                    // Clearing happens after the next activity is started, so no delayed callback
                    // from this screen runs once the call has moved on.
                    handler.removeCallbacksAndMessages(null)
                    vm.release()
                    callingAct.finish()
                }
                CallStatus.TRANSFER -> {
                    val callingAct = requireActivity() as CallingActivity
                    Intent(requireContext(), VideoCallActivity::class.java).also { meetingCall ->
                        meetingCall.setPackage(requireContext().packageName)
                        meetingCall.putExtra("function_type", FunctionType.MEETING_OUTGOING)
                        (activity.getSerializableExtra("call_type") as? AnswerType)?.also { answerType ->
                            meetingCall.putExtra("answer_type", answerType)
                        }
                        meetingCall.putExtra("extra_host", vm.host)
                        meetingCall.putExtra("extra_self", vm.self)
                        meetingCall.putExtra("extra_partner", vm.partner)
                        meetingCall.putExtra("extra_partner_code", vm.partnerCode.value)
                        meetingCall.putExtra("extra_session", vm.session)
                        // Unlike COMPLETE, this hand-off uses SFU and also passes the partner code
                        // and the meeting tunnels.
                        meetingCall.putExtra("extra_rtc_arch", RtcArch.SFU)
                        meetingCall.putStringArrayListExtra("extra_meeting_tunnel", vm.tunnels)
                        startActivity(meetingCall)
                    }
                    handler.removeCallbacksAndMessages(null)
                    vm.release()
                    callingAct.finish()
                }
                else -> {}
            }
        }

        vm.searchResult.observe(viewLifecycleOwner) {
            when (it.status) {
                Resource.Status.SUCCESS -> {
                    // Only the first search result is used. A null or empty result sets the state
                    // to CANCELED, which the callState observer above handles with its teardown,
                    // and then shows the callee-missing dialog.
                    if (it.data != null && it.data.result.isNotEmpty()) {
                        vm.updateContacts(it.data.result[0].toContacts())
                    } else {
                        vm.callState.value = CallStatus.CANCELED
                        ErrorDialogManager.getInstance(requireContext()).show(ErrorCode.CALLEE_NOT_EXIST, null)
                    }
                }
                // A search error only shows a dialog and leaves the call state unchanged.
                Resource.Status.ERROR -> {
                    ErrorDialogManager.getInstance(requireContext()).show(ErrorCode.UNKNOWN, throwable = it.error?.throwable,
                        optionalData =
                            Bundle().apply {
                                putString("msg_error_description", it.error?.message)
                            }
                    )
                }
                else -> {}
            }
        }

        requireActivity().intent.also { intent ->
            val partnerCode = intent.getStringExtra("extra_partner_code") ?: ""
            vm.searchDevice(partnerCode)
            vm.start(intent.getStringExtra("extra_host") ?: "",
                intent.getStringExtra("extra_partner") ?: "",
                partnerCode,
                intent.getStringExtra("extra_partner_name"),
                intent.getStringExtra("extra_partner_avatar_url"),
                intent.getSerializableExtra("call_type") as? AnswerType ?: AnswerType.VIDEO)
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This undoes the registration made in onCreate, so the activity does not keep a reference
        // to a fragment without a view.
        _binding = null
        (requireActivity() as CallingActivity).currentFragment = null
    }

    override fun onPause() {
        // Cancelling runs before the superclass call, so leaving the foreground always ends the
        // outgoing call.
        viewModel.cancel()
        super.onPause()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.log("onCreate")
        super.onCreate(savedInstanceState)
        (requireActivity() as CallingActivity).currentFragment = this
        this.baseViewModel = viewModel

        // The callback is tied to this fragment's lifecycle and enabled from the start, so back
        // presses cancel the call in place of the default back handling.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    Logger.log("OnBackPressed")
                    val vm = baseViewModel as OutgoingCallViewModel
                    vm.cancel()
                }
            }
        )
    }

    override fun startCall(session: String) {
        Logger.log("Auto answer call")
        (baseViewModel as? OutgoingCallViewModel)?.also {
            // A matching partner code answers the session; any other case rejects it with the P2P
            // reject type.
            if (it.isPartnerCodeMatched()) {
                it.answer(session)
            } else {
                it.reject(session, RejectType.P2P)
            }
        }
    }
}
