package com.zendavel.koimeeter.videocall.p2p.ui.incomingcall

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import app.call2.CallNotifier
import app.call2.CallState
import app.call2.CallStatus
import com.zendavel.koimeeter.videocall.p2p.CallingActivity
import com.zendavel.koimeeter.videocall.p2p.VideoCallActivity
import com.zendavel.koimeeter.videocall.p2p.ui.BaseCallFragment
import app.call.CallProtocol.FunctionType
import app.call.CallProtocol.RejectType
import app.binding.IncomingCallFragmentBinding
import incomingmodel.IncomingCallViewModel
import logging.Logger
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.rtc.RtcArch

class IncomingCallFragment : BaseCallFragment() {

    private var _binding: IncomingCallFragmentBinding? = null
    /**
     * Throws outside the span between onCreateView and onDestroyView.
     */
    private val binding get() = checkNotNull(_binding)
    private var selfCall = false
    private var answered = false

    private val viewModel: IncomingCallViewModel by viewModel()

    /**
     * Maps each call status to a screen action. ANSWERED answers or asks for permissions, TRANSFER
     * and COMPLETE hand over to VideoCallActivity, and failure states close the screen.
     */
    private fun handleCallState(
        viewModel: IncomingCallViewModel,
        fragment: IncomingCallFragment,
        status: CallStatus?
    ) {
        Logger.debug("CallingState $status")
        when (status) {
            CallStatus.ANSWERED -> {
                fragment.answered = true
                // Both buttons are disabled so further taps cannot start another answer while this
                // one proceeds.
                binding.bottomImage.isEnabled = false
                binding.topImage.isEnabled = false
                val activity = requireActivity() as CallingActivity
                if (activity.hasCallPermissions()) {
                    if (selfCall)
                        viewModel.answerSelf(viewModel.host)
                    else
                        viewModel.answer()
                } else {
                    // Request code 1 is the one onRationaleAccepted checks. A denied permission
                    // declines the call.
                    activity.requestCallPermissions(
                        1,
                        object : CallingActivity.PermissionCallback {
                            override fun onPermissionResult(requestCode: Int, granted: Boolean) {
                                Logger.debug("onRequestPermissionsResult $requestCode $granted")
                                if (granted) {
                                    if (fragment.selfCall) {
                                        viewModel.answerSelf(viewModel.host)
                                    } else {
                                        viewModel.answer()
                                    }
                                } else {
                                    viewModel.decline()
                                }
                            }

                            // Accepting the rationale for request 1 declines the call rather than
                            // repeating the request.
                            override fun onRationaleAccepted(requestCode: Int) {
                                when (requestCode) {
                                    1 -> {
                                        viewModel.decline()
                                    }
                                }
                            }
                        })
                }
            }

            // Hands the call to VideoCallActivity as an SFU meeting carrying the tunnel list.
            // Queued handler work is then dropped, so pending answer or cancel dispatches never
            // reach this view model.
            CallStatus.TRANSFER -> {
                val activity = requireActivity() as CallingActivity
                Intent(requireContext(), VideoCallActivity::class.java).apply {
                    setPackage(requireContext().packageName)
                    putExtra("function_type", FunctionType.MEETING_INCOMING)
                    putExtra(
                        "answer_type",
                        viewModel.answerType
                    )
                    putExtra(
                        "extra_host",
                        viewModel.host
                    )
                    putExtra(
                        "extra_self",
                        viewModel.self
                    )
                    putExtra(
                        "extra_partner",
                        viewModel.partner
                    )
                    putExtra(
                        "extra_partner_code",
                        viewModel.partnerCode.value
                    )
                    putExtra(
                        "extra_session",
                        viewModel.session
                    )

                    putExtra(
                        "extra_rtc_arch",
                        RtcArch.SFU
                    )

                    putStringArrayListExtra(
                        "extra_meeting_tunnel",
                        viewModel.meetingTunnels
                    )
                }.also {
                    fragment.startActivity(it)
                    handler.removeCallbacksAndMessages(null)
                }
                viewModel.release()
                activity.finish()
            }

            // P2P handoff. call_type is passed through unchanged from the intent that started
            // CallingActivity.
            CallStatus.COMPLETE -> {
                val activity = requireActivity() as CallingActivity
                Intent(requireContext(), VideoCallActivity::class.java).apply {
                    setPackage(requireContext().packageName)
                    putExtra("function_type", FunctionType.VIDEO_CALL_INCOMING)
                    putExtra("extra_host", viewModel.host)
                    putExtra("extra_self", viewModel.self)
                    putExtra("extra_partner", viewModel.partner)
                    putExtra("extra_partner_code", viewModel.partnerCode.value)
                    putExtra("extra_session", viewModel.session)
                    putExtra("answer_type", viewModel.answerType)
                    putExtra(
                        "call_type",
                        activity.intent.getSerializableExtra("call_type")
                    )
                    putExtra(
                        "extra_rtc_arch",
                        RtcArch.P2P
                    )
                }.also {
                    fragment.startActivity(it)
                }
                viewModel.release()
                activity.finish()
            }

            // Terminal states clear the global calling flag and stop the call notifier.
            // requireContext still works after finish() because finishing completes
            // asynchronously.
            CallStatus.FAILED, CallStatus.CANCELED, CallStatus.REJECTED, CallStatus.TIMEOUT -> {
                viewModel.release()
                val activity = requireActivity() as CallingActivity
                CallState.setCalling(false)
                activity.finish()
                CallNotifier.getInstance(requireContext()).cancel()
                return
            }

            else -> {

            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Relies on onCreate having assigned baseViewModel, which is the same instance as
        // viewModel.
        val viewModel: IncomingCallViewModel = baseViewModel as IncomingCallViewModel

        IncomingCallFragmentBinding.inflate(inflater, container, false).let {
            it.lifecycleOwner = this
            it.viewModel = viewModel
            _binding = it
        }
        val fragment = this

        // Observed with the view lifecycle, so state changes stop reaching handleCallState once
        // the view is destroyed.
        viewModel.callState.observe(viewLifecycleOwner) {
            handleCallState(viewModel, fragment, it)
        }
        val activity = requireActivity() as CallingActivity
        val intent = activity.intent
        // Missing string extras become "", and a missing timeout becomes 60.
        val host = intent.getStringExtra("extra_host") ?: ""
        val partner = intent.getStringExtra("extra_partner") ?: ""
        val partnerName = intent.getStringExtra("extra_partner_name") ?: ""
        val partnerKoicode = intent.getStringExtra("extra_partner_code") ?: ""
        val partnerAvatarUrl = intent.getStringExtra("extra_partner_avatar_url") ?: ""
        val session = intent.getStringExtra("extra_session") ?: ""
        val timeout = intent.getIntExtra("extra_timeout", 60)
        viewModel.setup(
            host, partner, partnerName, partnerKoicode, partnerAvatarUrl, session, timeout
        )
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        (requireActivity() as CallingActivity).currentFragment = null
    }

    /**
     * Any pause, including the one that follows activity.finish(), calls decline unless the call
     * has been answered, for example while the call permissions are being asked for.
     */
    override fun onPause() {
        if (!answered) {
            viewModel.decline()
        }
        super.onPause()

    }

    override fun startCall(session: String) {
        // Rejects the given session as a P2P request.
        viewModel.reject(session, RejectType.P2P)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.debug("onCreate")
        super.onCreate(savedInstanceState)

        requireActivity().let {
            val activity = it as CallingActivity
            activity.currentFragment = this
            val meetingUid = activity.intent.getStringExtra("meeting_uid")
            if (meetingUid != null)
                // selfCall is true only when meeting_uid equals this fixed value. With no
                // meeting_uid it stays false.
                selfCall = meetingUid == "YouShouldCallYourself"
        }

        // Must run before onCreateView, which casts baseViewModel, and before the base receiver
        // dispatches any broadcast to it.
        baseViewModel = viewModel

        // Back press declines the call instead of navigating back. The callback is removed when
        // this fragment is destroyed.
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Handle the back button event
                Logger.debug("OnBackPressed")
                val viewModel: IncomingCallViewModel = baseViewModel as IncomingCallViewModel
                viewModel.decline()
            }
        }

        requireActivity().onBackPressedDispatcher.addCallback(this, callback)

    }
}
