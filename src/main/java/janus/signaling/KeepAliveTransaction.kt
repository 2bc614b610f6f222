/*
 * Builds the keepalive message that keeps a session open; its replies need no handling, so parse
 * ignores whatever it is given.
 */
package janus.signaling

import android.util.Log
import org.json.JSONObject

class KeepAliveTransaction(
    val transactionId: String,
    private val sessionId: Long
) : Transaction {
    override fun parse(jsonObject: JSONObject) {
    }

    fun generate(): String {
        val json = JSONObject()
        json.put("janus", "keepalive")
        json.put("session_id", sessionId)
        json.put("transaction", transactionId)
        Log.d("[rtc]KeepAliveTransaction","generate: $json")
        return json.toString()
    }

    companion object
}
