/*
 * Builds the JSON request that creates a new Janus session and reads the server's reply to it. The
 * reply hands the listener either the new session id or the error code and reason. The id goes
 * into the request's transaction field, so the reply can be matched back to this object before
 * parse runs.
 */
package janus.signaling

import android.util.Log
import org.json.JSONObject

class CreateSessionTransaction(
    val id: String,
    private val listener: CreateSessionListener
) : Transaction {

    companion object {

    }

    interface CreateSessionListener {
        fun onSessionCreated(sessionId: Long)
        fun onError(code: Int, reason: String)
    }

    override fun parse(jsonObject: JSONObject) {
        Log.d("[rtc]CreateSessionTransaction", "parse: $jsonObject")
        val result = jsonObject.optString("janus")
        if (result == "success") {
            val data = jsonObject.getJSONObject("data")
            listener.onSessionCreated(data.getLong("id"))
        } else {
            // Any reply other than success counts as an error; getJSONObject and getInt throw
            // JSONException if the error object or its fields are missing.
            val error = jsonObject.getJSONObject("error")
            val code = error.getInt("code")
            val reason = error.getString("reason")
            listener.onError(code, reason)
        }
    }

    fun buildRequest(): String {
        val request = JSONObject().apply {
            put("janus", "create")
            put("transaction", id)
        }
        Log.d("[rtc]CreateSessionTransaction", "generate: $request")
        return request.toString()
    }

}
