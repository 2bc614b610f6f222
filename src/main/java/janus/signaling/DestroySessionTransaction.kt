/*
 * Builds the destroy request for one session and reports the reply to a listener, using the id as
 * the transaction field so the reply can be matched.
 */
package janus.signaling

import android.util.Log
import logging.Logger
import org.json.JSONObject

class DestroySessionTransaction(
    val id: String,
    private val sessionId: Long,
    private val listener: DestroySessionListener
) : Transaction {

    interface DestroySessionListener {
        fun onDestroyed(sessionId: Long)
        fun onDestroyFailed(sessionId: Long)
    }

    override fun parse(jsonObject: JSONObject) {
        Log.d("DestroySession", "parse: $jsonObject")
        // The reported session id comes from the reply, not the constructor; a reply without
        // session_id reports 0.
        val sessionId = jsonObject.optLong("session_id", 0)
        if (jsonObject.optString("janus") == "success") {
            listener.onDestroyed(sessionId)
        } else {
            listener.onDestroyFailed(sessionId)
        }
    }

    fun buildRequest(): String {
        val request = JSONObject().apply {
            put("janus", "destroy")
            put("session_id", sessionId)
            put("transaction", id)
        }
        Logger.debug("generate: $request")
        return request.toString()
    }

}
