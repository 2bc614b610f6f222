/*
 * Shows the incoming-meeting screen inside CallingActivity: it reads the caller details from the
 * activity's intent, hands them to IncomingMeetingViewModel to start the incoming call, and then
 * reacts to the view model's call state. Timeout, rejection, failure and cancellation release the
 * view model and close the activity. ANSWERED checks call permissions before answering, and
 * COMPLETE opens VideoCallActivity one second later. The answered flag links the state observer to
 * onPause, so that leaving the screen rejects the call only before the user has picked up.
 */
package com.zendavel.koimeeter.videocall.p2p.ui.incomingmeeting

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.databinding.DataBindingUtil
import app.binding.CallPanelBinding
import app.call2.CallNotifier
import app.call2.CallState
import app.call2.CallStatus
import com.zendavel.koimeeter.R
import com.zendavel.koimeeter.videocall.p2p.CallingActivity
import com.zendavel.koimeeter.videocall.p2p.VideoCallActivity
import com.zendavel.koimeeter.videocall.p2p.ui.BaseCallFragment
import app.call.CallProtocol
import app.videocall.incoming.IncomingMeetingViewModel
import logging.logi
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.rtc.RtcArch

class IncomingMeetingFragment : BaseCallFragment() {
  private var binding: CallPanelBinding? = null
  private val viewModel by viewModel<IncomingMeetingViewModel>()
  /**
   * Set to true only in the ANSWERED branch and never reset; onPause reads it to decide whether to
   * reject.
   */
  private var answered = false

  override fun onCreate(savedInstanceState: Bundle?) {
    logi("onCreate")
    super.onCreate(savedInstanceState)
    (requireActivity() as CallingActivity).currentFragment = this
    // Must be assigned here, before onCreateView, because onCreateView and the back-press callback
    // cast baseViewModel to IncomingMeetingViewModel.
    baseViewModel = viewModel

    requireActivity().onBackPressedDispatcher.addCallback(
      this,
      object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
          logi("OnBackPressed")
          (baseViewModel as IncomingMeetingViewModel).rejectCall()
        }
      },
    )
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    val viewModel = baseViewModel as IncomingMeetingViewModel

    binding = DataBindingUtil.inflate(inflater, R.layout.fragment_incoming_meeting, container, false)
    binding!!.setLifecycleOwner(this)
    binding!!.setViewModel(viewModel)
    // Observing with viewLifecycleOwner stops state updates once the view is destroyed and binding
    // is cleared.
    viewModel.callState.observe(viewLifecycleOwner) { status -> handleCallingState(viewModel, this, status) }

    // Each extra that is missing falls back to a default: an empty string for most values, "QNE"
    // for the caller type and 60 for the timeout.
    val intent = (requireActivity() as CallingActivity).getIntent()
    val host = intent.getStringExtra("extra_host") ?: ""
    val partner = intent.getStringExtra("extra_partner") ?: ""
    val partnerName = intent.getStringExtra("extra_partner_name") ?: ""
    val partnerCode =
      intent.getStringExtra("extra_partner_code") ?: ""
    val partnerAvatarUrl =
      intent.getStringExtra("extra_partner_avatar_url") ?: ""
    val callerType =
      intent.getStringExtra("caller_type") ?: "QNE"
    val session =
      intent.getStringExtra("extra_session") ?: ""
    val meetingUID = intent.getStringExtra("meeting_uid") ?: ""
    val timeout = intent.getIntExtra("extra_timeout", 60)

    viewModel.startIncomingCall(
      host = host,
      partner = partner,
      partnerName = partnerName,
      partnerCode = partnerCode,
      partnerAvatar = partnerAvatarUrl,
      partnerDeviceType = callerType,
      session = session,
      meetingUid = meetingUID,
      expire_time = timeout,
    )
    return binding!!.getRoot()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Drops the binding with the view so the layout is not held past onDestroyView;
    // currentFragment is cleared to match the assignment in onCreate.
    binding = null
    (requireActivity() as CallingActivity).currentFragment = null
  }

  /**
   * Any pause, such as leaving the app or the screen turning off, declines the call unless it has
   * been answered.
   */
  override fun onPause() {
    if (!answered) {
      viewModel.rejectCall()
    }
    super.onPause()
  }

  /**
   * Implements the base hook by rejecting the given session with the SFU reject type.
   */
  override fun startCall(session: String) {
    viewModel.reject(session, CallProtocol.RejectType.SFU)
  }

  private fun handleCallingState(
    viewModel: IncomingMeetingViewModel,
    fragment: IncomingMeetingFragment,
    status: CallStatus?,
  ) {
    logi("CallingState $status")
    when (status) {
      // All four end states share one teardown: release the view model, clear the global calling
      // flag, finish the activity and cancel the call notification.
      CallStatus.TIMEOUT, CallStatus.REJECTED, CallStatus.FAILED, CallStatus.CANCELED -> {
        viewModel.release()
        (fragment.requireActivity() as CallingActivity).apply {
          CallState.setCalling(false)
          this.finish()
        }
        CallNotifier.getInstance(fragment.requireContext()).cancel()
      }

      // Uses the base class's handler, so launchVideoCall runs 1000 ms after COMPLETE is observed.
      CallStatus.COMPLETE -> {
        // Launch the video call after a short delay.
        fragment.handler.postDelayed({ launchVideoCall(fragment, viewModel) }, 1000)
      }

      CallStatus.ANSWERED -> {
        // Set before any permission dialog appears, so the onPause that the dialog may trigger
        // does not reject a call the user accepted.
        fragment.answered = true
        val caller = fragment.requireActivity() as CallingActivity
        if (caller.hasCallPermissions()) {
          viewModel.answerCall()
        } else {
          // Request code 1 ties this request to the check in onRationaleAccepted; if permission is
          // denied or the rationale is accepted for code 1, the call is rejected instead of
          // answered.
          caller.requestCallPermissions(
            1,
            object : CallingActivity.PermissionCallback {
              override fun onPermissionResult(requestCode: Int, isGranted: Boolean) {
                logi("onRequestPermissionsResult $requestCode $isGranted")
                if (isGranted) {
                  viewModel.answerCall()
                } else {
                  viewModel.rejectCall()
                }
              }

              override fun onRationaleAccepted(requestCode: Int) {
                if (requestCode == 1) {
                  viewModel.rejectCall()
                }
              }
            },
          )
        }
      }
      else -> Unit
    }
  }

  private fun launchVideoCall(fragment: IncomingMeetingFragment, viewModel: IncomingMeetingViewModel) {
    val caller = fragment.requireActivity() as CallingActivity
    // May be null when the intent carries no tunnel list; it is forwarded unchanged.
    val tunnels: ArrayList<String>? =
      caller.getIntent().getStringArrayListExtra("extra_meeting_tunnel")
    val intent = Intent(fragment.requireContext(), VideoCallActivity::class.java)
    intent.setPackage(fragment.requireContext().packageName)
    intent.putExtra("function_type", CallProtocol.FunctionType.MEETING_INCOMING)
    intent.putExtra("extra_host", viewModel.host)
    intent.putExtra("extra_self", viewModel.self)
    intent.putExtra("extra_partner", viewModel.partner)
    intent.putExtra("extra_partner_code", viewModel.partnerCode.value)
    intent.putExtra("extra_session", viewModel.session)
    intent.putExtra("answer_type", viewModel.answerType)
    intent.putExtra("extra_rtc_arch", RtcArch.SFU)
    intent.putStringArrayListExtra("extra_meeting_tunnel", tunnels)
    fragment.startActivity(intent)
    // The view model is released and CallingActivity finished only after VideoCallActivity is
    // started, so the incoming screen is not left on the back stack.
    viewModel.release()
    caller.finish()
  }
}
