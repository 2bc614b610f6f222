/*
 * Sends an SDP answer, with its message body, on a plugin handle and reads the reply. parse judges
 * success per plugin: videoroom needs started equal to "ok", and streaming needs a result status
 * of "started" or "starting". On success it calls onAnswered with the reply's sender and this
 * handle; on failure it calls onError.
 */
package janus.signaling

import android.util.Log
import org.json.JSONException
import org.json.JSONObject

class SendAnswerTransaction(
    val transactionId: String,
    private val sessionId: Long,
    private val handleId: Long,
    private val body: JSONObject,
    private val jsep: JSONObject,
    private val listener: SendAnswerListener
) : Transaction {
    interface SendAnswerListener {
        fun onAnswered(sender: Long, handle : Long)
        fun onError(code: Int, message: String)
    }

    @Throws(JSONException::class)
    override fun parse(jsonObject: JSONObject) {
        Log.d("[rtc]SendAnswerTransaction", "parse: $jsonObject")
        // Replies other than "event" are read as an error object with a code and a reason.
        if (jsonObject.optString("janus") == "event") {
            val pluginData = jsonObject["plugindata"] as JSONObject
            val plugin = pluginData.optString("plugin")
            val dataJson = pluginData["data"] as JSONObject
            when (plugin) {
                PluginType.VIDEO_ROOM.pluginName -> {
                    // A videoroom "event" carries the server's own error_code and error; any other
                    // failure gets the fixed code 999.
                    if (dataJson.optString("started") != "ok") {
                        if (dataJson.optString("videoroom") == "event") {
                            listener.onError(dataJson.getInt("error_code"), dataJson.getString("error"))
                        } else {
                            Log.e("[rtc]SendAnswerTransaction", "Failed to send answer to $transactionId.")
                            listener.onError(999, "Failed to send answer to $transactionId.")
                        }
                        return
                    }
                }
                PluginType.STREAMING.pluginName -> {
                    // getJSONObject throws JSONException when result is missing, so that case
                    // leaves parse without a callback.
                    if(dataJson.getJSONObject("result").optString("status") != "started" && dataJson.getJSONObject("result").optString("status") != "starting") {
                        Log.e("[rtc]SendAnswerTransaction", "Failed to send answer to $transactionId.")
                        listener.onError(999, "Failed to send answer to $transactionId.")
                        return
                    }
                }
                else -> {
                    // Replies from any other plugin return without calling the listener.
                    return
                }
            }

            // getLong throws JSONException if sender is absent, before onAnswered runs.
            listener.onAnswered(jsonObject.getLong("sender"), handleId)
        } else {
            val errorData = jsonObject.getJSONObject("error")
            listener.onError(errorData.getInt("code"), errorData.getString("reason"))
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
        // The jsep object, which holds the answer, goes next to body at the top level of the
        // message.
        json.put("jsep", jsep)
        Log.d("[rtc]SendAnswerTransaction", "generate: $json")
        return json.toString()
    }

    companion object
}
