/*
 * Sends one ICE candidate for a handle as a trickle message; parse only logs the reply, and the
 * listener is never called.
 */
package janus.signaling

import android.util.Log
import org.json.JSONException
import org.json.JSONObject

class SendIceCandidateTransaction(
    val transactionId: String,
    private val sessionId: Long,
    private val handleId: Long,
    private val candidate: JSONObject,
    private val listener: SendIceCandidateListener
) : Transaction {

    interface SendIceCandidateListener

    override fun parse(jsonObject: JSONObject) {
        Log.d("[rtc]SendIceCandidateTransaction","parse: $jsonObject")
    }

    @Throws(JSONException::class)
    fun generate(): String {
        val json = JSONObject()
        json.put("janus", "trickle")
        json.put("session_id", sessionId)
        json.put("handle_id", handleId)
        json.put("transaction", transactionId)

        // The candidate object is placed as given; unlike the other requests, this message has no
        // body.
        json.put("candidate", candidate)
        Log.d("[rtc]SendIceCandidateTransaction","generate: $json")
        return json.toString()
    }

    companion object
}
