package messages

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.call.CallProtocol
import logging.Logger
import org.json.JSONObject
import java.util.Locale

/**
 * Turns a peer-service push body {event, uid, caller, callee, metadata} into a local broadcast for
 * the call screens, handed to them at once (dispatch runs on the main thread), before the next
 * push is handled: event "answer", "cancel" or "reject" raises ANSWER_RECEIVED, CANCEL_RECEIVED or
 * REJECT_RECEIVED. The partner is the side that sent the event: the callee for an answer or a
 * reject, the caller for a cancel. The metadata is the JSON the partner passed to
 * CallController, where answer_type travels as the lowercase enum name and requestType and state
 * as ordinals.
 */
class MessageDispatcher private constructor(private val context: Context) {

    companion object {
        private const val PREFIX = "com.zendavel.videocall.service.MessageDispatcher."

        val instance = Instance()
    }

    /**
     * Makes the one dispatcher of the process on first use, from the application context.
     */
    class Instance {
        private var dispatcher: MessageDispatcher? = null

        @Synchronized
        operator fun get(context: Context): MessageDispatcher =
            dispatcher ?: MessageDispatcher(context.applicationContext).also { dispatcher = it }
    }

    fun dispatch(message: JSONObject) {
        val event = message.optString("event")
        val metadata = message.optJSONObject("metadata")
        val meta = metadata ?: JSONObject()
        val intent = when (event) {
            "answer" -> Intent(PREFIX + "ANSWER_RECEIVED").apply {
                putExtra("extra_partner", message.optString("callee"))
                val answerType = meta.optString("answer_type")
                if (answerType.isNotEmpty()) {
                    putExtra("answer_type", CallProtocol.AnswerType.valueOf(answerType.uppercase(Locale.ROOT)))
                }
            }
            "cancel" -> Intent(PREFIX + "CANCEL_RECEIVED").apply {
                putExtra("extra_partner", message.optString("caller"))
            }
            "reject" -> Intent(PREFIX + "REJECT_RECEIVED").apply {
                putExtra("extra_partner", message.optString("callee"))
                putExtra("requestType", CallProtocol.RejectType.values()[meta.optInt("requestType")])
                putExtra("state", CallProtocol.RejectState.values()[meta.optInt("state")])
                putExtra("meeting_uid", meta.optString("meeting_uid"))
                // A transfer names the device that takes over the call.
                val transfer = meta.optJSONObject("transfer") ?: JSONObject()
                putExtra("device_id", transfer.optString("device_id"))
                putExtra("koicode", transfer.optString("koicode"))
                putExtra("extra_partner_code", transfer.optString("koicode"))
            }
            else -> {
                Logger.w("Unhandled message event: $event")
                return
            }
        }
        intent.putExtra("extra_session", message.optString("uid"))
        metadata?.let { intent.putExtra("extra_metadata", it.toString()) }
        Logger.d("dispatch ${intent.action}")
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent)
    }
}
