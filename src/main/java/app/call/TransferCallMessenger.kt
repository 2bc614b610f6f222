/*
 * Exchanges call-transfer messages with other peers over a data track. Outgoing bodies are wrapped
 * in a JSON envelope with the local peer id, an event name and the body, then sent as a string.
 * Incoming strings are parsed and checked against the sender the transport reports, and
 * transfer_call bodies go to the listener. JSON errors on either side are logged and the message
 * is dropped.
 */
package app.call

import android.util.Log
import logging.Logger
import com.zendavel.rtc.room.LocalDataTrack
import com.zendavel.rtc.room.LocalPeer
import org.json.JSONException
import org.json.JSONObject

class TransferCallMessenger(
    private val localPeer: LocalPeer,
    private val localDataTrack: LocalDataTrack,
    private val listener: OnTransferCallListener?
) {

    interface OnTransferCallListener {
        fun onTransferCall(jsonObject: JSONObject)
    }

    private fun sendMessage(event: String, body: JSONObject) {
        try {
            val json = JSONObject()
            json.put(PROPERTY_FROM, localPeer.id)
            json.put(PROPERTY_EVENT, event)
            json.put(PROPERTY_BODY, body)
            localDataTrack.send(json.toString())
        } catch (e: JSONException) {
            Logger.e(Log.getStackTraceString(e))
        }
    }

    /**
     * Drops the message when the envelope's from differs from the transport's from. Unknown events
     * are ignored, and a missing from, event or body makes getString or getJSONObject throw
     * JSONException, which is logged. With a null listener, transfer messages are parsed and then
     * discarded.
     */
    fun onMessage(from: String, message: String) {
        Logger.d("onMessage $from $message")
        try {
            val json = JSONObject(message)
            val jsonFrom: String? = json.getString(PROPERTY_FROM)
            if (from != jsonFrom) {
                Logger.e("Message is weird, this must NOT happen.")
                return
            }
            val event = json.getString(PROPERTY_EVENT)
            val body = json.getJSONObject(PROPERTY_BODY)
            when (event) {
                EVENT_TRANSFER_CALL -> {
                    listener?.onTransferCall(body)
                }
            }
        } catch (e: JSONException) {
            Logger.e(Log.getStackTraceString(e))
        }
    }

    fun sendTransferCall(body: JSONObject) {
        Logger.d("sendTransferCall body: $body")
        sendMessage(EVENT_TRANSFER_CALL, body)
    }

    companion object {
        private const val PROPERTY_FROM = "from"
        private const val PROPERTY_EVENT = "event"
        private const val PROPERTY_BODY = "body"
        private const val EVENT_TRANSFER_CALL = "transfer_call"
    }
}
