/*
 * Builds a configure message that sets the display name on a plugin handle within a session,
 * tagged with a transaction id; parse ignores any reply.
 */
package janus.signaling

import logging.Logger
import org.json.JSONObject

class ConfigureRequest(
    val transactionId: String,
    private val sessionId: Long,
    private val handleId: Long,
    private val display: String
) : Transaction {
    override fun parse(jsonObject: JSONObject) {

    }

    fun buildConfigureRequest(): String {
        // add display data
        val data = JSONObject()
        data.put("request", "configure")
        data.put("display", display)

        val payload = JSONObject()
        payload.put("janus", "message")
        payload.put("session_id", sessionId)
        payload.put("transaction", transactionId)
        payload.put("handle_id", handleId)
        // The configure request sits nested under body, while the session, transaction and handle
        // ids stay on the outer envelope.
        payload.put("body", data)

        Logger.log("generate: $payload")

        return payload.toString()
    }

}
