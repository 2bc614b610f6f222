/*
 * Listens on the app-local broadcast bus for answer, cancel and reject messages and forwards them
 * to a CallViewModel. The receiver is registered in onCreate and unregistered in onDestroy, so
 * messages are only handled between those two callbacks. Answer and cancel intents are parsed
 * inside onReceive and then handed to a Handler, while reject intents call the view model
 * directly. When metadata is present, a device type found inside "NAS,QNE" selects the meeting
 * methods; otherwise the session-based ones are used. Subclasses must assign baseViewModel before
 * any message arrives and must implement startCall.
 */
package com.zendavel.koimeeter.videocall.p2p.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.callbase.CallViewModel
import app.call.CallProtocol.AnswerType as MediaType
import app.call.CallProtocol.RejectState
import app.call.CallProtocol.RejectType
import logging.Logger
import org.json.JSONArray
import org.json.JSONObject

abstract class BaseCallFragment : Fragment() {

    /**
     * Only subclasses can assign this; reading it before assignment throws, and every dispatch
     * path reads it.
     */
    lateinit var baseViewModel : CallViewModel
         protected set

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * posted dispatches run there.
     */
    protected val handler = Handler()

    /**
     * Kept as one instance so that onDestroy unregisters the same object that onCreate registered.
     */
    private val receiver = CallReceiver()

    private inner class CallReceiver : BroadcastReceiver() {

        // Builds the meeting ICE list from extra_meeting_tunnel, one string per array entry. The
        // device check is a substring test, so "NAS" and "QNE" match, and so does a fragment such
        // as "AS".
        private fun dispatchAnswer(
            deviceType: String,
            meta: JSONObject,
            fragment: BaseCallFragment,
            partner: String,
            session: String?,
            answerType: MediaType
        ) {
            // Answers from a NAS or QNE device are handled as a meeting
            if( deviceType.isNotEmpty() && "NAS,QNE".contains(deviceType)) {
                // optString yields "" for a missing key, so an absent meeting_uid or gateway is
                // passed on as an empty string.
                val meetingUid = meta.optString("meeting_uid")
                val calleeKoiCode = meta.optString("gateway")
                // A missing tunnel array falls back to an empty JSONArray, which gives an empty
                // ICE list rather than null.
                val extraMeetingTunnel: JSONArray = meta.optJSONArray("extra_meeting_tunnel") ?: JSONArray()
                val iceServerList = ArrayList<String>()
                val len = extraMeetingTunnel.length()
                for (i in 0 until len) {
                    // Each entry is converted with toString, so a nested JSON object becomes its
                    // JSON text.
                    iceServerList.add(extraMeetingTunnel[i].toString())
                }
                fragment.baseViewModel.meetingAnswerReceived(partner, calleeKoiCode, meetingUid, iceServerList)
            } else {
                // In the non-meeting branch the session extra must be present, because !! throws
                // when it is null.
                fragment.baseViewModel.answerReceived(partner, session!!, answerType)
            }
        }

        // Used when the intent carries no metadata, so no device type is checked and the session
        // is already non-null.
        private fun dispatchAnswerDirect(
            fragment: BaseCallFragment,
            partner: String,
            session: String,
            answerType: MediaType
        ) {
            fragment.baseViewModel.answerReceived(partner, session, answerType)
        }

        private fun dispatchCancel(
            deviceType: String,
            meta: JSONObject,
            fragment: BaseCallFragment,
            partner: String,
            session: String?
        ) {
            // Matching is by substring of "NAS,QNE", as for the answer. A match takes the meeting
            // path keyed by meeting_uid; otherwise session is required.
            if (deviceType.isNotEmpty() && "NAS,QNE".contains(deviceType)) {
                val meetingUid = meta.optString("meeting_uid")
                fragment.baseViewModel.meetingCancelReceived(partner, meetingUid)
            } else {
                fragment.baseViewModel.cancelReceived(partner, session!!)
            }
        }

        private fun dispatchCancelDirect(fragment: BaseCallFragment, partner:String, session:String) {
            fragment.baseViewModel.cancelReceived(partner, session)
        }

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == null) {
                Logger.error("action is invalid.")
                return
            }

            Logger.debug("onReceive $action")
            when (action) {
                "com.zendavel.videocall.service.MessageDispatcher.ANSWER_RECEIVED" -> {
                    val partner = intent.getStringExtra("extra_partner")
                    val session = intent.getStringExtra("extra_session")
                    val metadata = intent.getStringExtra("extra_metadata")
                    // The cast throws if the answer_type extra is absent or has another type.
                    val answerType = intent.getSerializableExtra("answer_type") as MediaType
                    if (metadata != null) {
                        // Malformed metadata makes the JSONObject constructor throw a
                        // JSONException, which escapes onReceive.
                        JSONObject(metadata).also {
                            val calleeType = it.optString("callee_type")
                            val fragment = this@BaseCallFragment
                            // Only the parsing happens here. The partner !! is evaluated inside
                            // the posted lambda, so a missing partner throws when the Handler runs
                            // it, not in onReceive.
                            handler.post { dispatchAnswer(calleeType, it, fragment,partner!!, session, answerType) }
                        }
                    } else {
                        val fragment = this@BaseCallFragment
                        handler.post { dispatchAnswerDirect(fragment, partner!!, session!!, answerType) }
                    }
                }

                "com.zendavel.videocall.service.MessageDispatcher.CANCEL_RECEIVED" -> {
                    val partner = intent.getStringExtra("extra_partner")
                    val session = intent.getStringExtra("extra_session")
                    val metadata = intent.getStringExtra("extra_metadata")

                    if (metadata != null) {
                        JSONObject(metadata).also {
                            // Cancel reads caller_type, whereas answer reads callee_type.
                            val callerType = it.optString("caller_type")
                            val fragment = this@BaseCallFragment
                            handler.post { dispatchCancel(callerType, it, fragment, partner!!, session) }
                        }

                    } else {
                        val fragment = this@BaseCallFragment
                        handler.post { dispatchCancelDirect(fragment, partner!!, session!!) }
                    }
                }
                "com.zendavel.videocall.service.MessageDispatcher.REJECT_RECEIVED" -> {
                    val partner = intent.getStringExtra("extra_partner")
                    val partnerCode = intent.getStringExtra("extra_partner_code")
                    val session = intent.getStringExtra("extra_session")
                    // Both casts throw if their extras are missing.
                    val requestType = intent.getSerializableExtra("requestType") as RejectType
                    val state = intent.getSerializableExtra("state") as RejectState
                    // Do reject
                    if (requestType == RejectType.P2P) {
                        baseViewModel.rejectReceived(partner!!, partnerCode!!, session!!, requestType, state)
                    } else if(requestType == RejectType.SFU) {
                        val meetingUid = intent.getStringExtra("meeting_uid")
                        // A missing device_id or koicode defaults to "", but meeting_uid is
                        // required through !!.
                        val deviceId = intent.getStringExtra("device_id") ?: ""
                        val koiCode = intent.getStringExtra("koicode") ?: ""
                        baseViewModel.meetingRejectReceived(deviceId, koiCode, meetingUid!!, requestType, state)
                    }
                }
            }
        }
    }

    abstract fun startCall(session: String)

    /**
     * This mirrors the registration in onCreate, so no messages reach the fragment after it is
     * destroyed.
     */
    override fun onDestroy() {
        (requireContext().let { LocalBroadcastManager.getInstance(it) })
            .unregisterReceiver(receiver)

        Logger.debug("onDestroy")
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()

        Logger.debug("onPause")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.debug("onCreate")
        super.onCreate(savedInstanceState)

        // These three actions are exactly the ones matched in onReceive, and any other action
        // would never be delivered.
        val filter = IntentFilter("com.zendavel.videocall.service.MessageDispatcher.ANSWER_RECEIVED")
        filter.addAction("com.zendavel.videocall.service.MessageDispatcher.CANCEL_RECEIVED")
        filter.addAction("com.zendavel.videocall.service.MessageDispatcher.REJECT_RECEIVED")

        (requireContext().let { LocalBroadcastManager.getInstance(it) })
            .registerReceiver(receiver, filter)
    }
}
