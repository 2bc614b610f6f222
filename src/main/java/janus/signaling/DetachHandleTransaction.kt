/*
 * Builds the detach request that releases one plugin handle within a session, with the id as its
 * transaction field; parse does nothing with the reply.
 */
package janus.signaling

import logging.Logger
import org.json.JSONObject

class DetachHandleTransaction(
    val id: String,
    private val sessionId: Long,
    private val handleId: Long,
) : Transaction {

    override fun parse(jsonObject: JSONObject) {
    }

    fun buildRequest(): String {
        val request = JSONObject().apply {
            put("janus", "detach")
            put("session_id", sessionId)
            put("transaction", id)
            put("handle_id", handleId)
        }
        Logger.debug("generate: $request")
        return request.toString()
    }

}
