/*
 * Requests a subscription on a videoroom handle and reports the result. A reply whose videoroom
 * field is "attached" leads to onSubscribed, with the room id, handle, display name and the offer
 * SDP from jsep. Other videoroom replies and non-event replies go to onError.
 */
package janus.signaling

import logging.Logger
import org.json.JSONException
import org.json.JSONObject

class SubscribeTransaction(
    val transactionId: String,
    private val sessionId: Long,
    private val handleId: Long,
    private val body: JSONObject,
    private val listener: SubscribeListener
) : Transaction {
    interface SubscribeListener {
        fun onSubscribed(roomId: String, handleId: Long, displayName: String, sdp: String)
        fun onError(code: Int, message: String);
    }

    @Throws(JSONException::class)
    override fun parse(jsonObject: JSONObject) {
        Logger.debug("parse: $jsonObject")
        if (jsonObject.optString("janus") == "event") {
            val pluginData = jsonObject["plugindata"] as JSONObject
            val data = pluginData["data"] as JSONObject

            if (data.getString("videoroom") == "attached") {
                // The room id is kept as text; an empty value falls back to the numeric id, or to
                // "0" when there is none.
                var roomId = data.optString("id", "")

                if (roomId.isEmpty()) {
                    roomId = data.optLong("id", 0).toString()
                }

                // The display name defaults to an empty string when absent.
                val displayName = data.optString("display", "")

                // An attached reply without jsep throws JSONException instead of reaching either
                // callback.
                val jsep = jsonObject.getJSONObject("jsep")
                listener.onSubscribed(roomId, handleId, displayName, jsep.getString("sdp"))
            } else {
                val code: Int
                val message: String

                // A videoroom "event" carries the server's error_code and error; any other value
                // gets the fixed code 999 and is logged.
                if(data.getString("videoroom") == "event") {
                    code = data.getInt("error_code")
                    message = data.getString("error")
                } else {
                    code = 999
                    message = "Failed to subscribe to $transactionId."
                    Logger.error(message)
                }

                listener.onError(code, message)
            }
        } else {
            val error = jsonObject.getJSONObject("error")
            listener.onError(error.getInt("code"), error.getString("reason"))
        }
    }

    @Throws(JSONException::class)
    fun generate(): String {
        val json = JSONObject()
        json.put("janus", "message")
        json.put("session_id", sessionId)
        json.put("handle_id", handleId)
        json.put("transaction", transactionId)
        json.put("body", body)
        Logger.debug("generate: $json")
        return json.toString()
    }

    companion object
}
