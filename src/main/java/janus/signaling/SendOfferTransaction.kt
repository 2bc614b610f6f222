/*
 * Sends an SDP offer with its message body on a handle and hands back the answer SDP. On an
 * "event" reply, parse reads jsep.sdp and calls onAnswer; any other reply is read as an error
 * object and goes to onError.
 */
package janus.signaling

import android.util.Log
import org.json.JSONException
import org.json.JSONObject

class SendOfferTransaction(
    val transactionId: String,
    private val sessionId: Long,
    private val handleId: Long,
    private val body: JSONObject,
    private val jsep: JSONObject,
    private val listener: SendOfferListener
) : Transaction {
    interface SendOfferListener {
        fun onAnswer(sdp: String)
        fun onError(code: Int, message: String)
    }

    @Throws(JSONException::class)
    override fun parse(jsonObject: JSONObject) {
        Log.d("[rtc]SendOfferTransaction", "parse: $jsonObject")
        if (jsonObject.optString("janus") == "event") {
            // Unlike the answer path, no plugin data is checked here; a reply without jsep throws
            // JSONException instead of calling onError.
            val sdpData = jsonObject.getJSONObject("jsep")
            listener.onAnswer(sdpData.getString("sdp"))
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
        json.put("jsep", jsep)
        Log.d("[rtc]SendOfferTransaction","generate: $json")
        return json.toString()
    }

    companion object
}
