/*
 * Builds the JSON attach message for a session and transaction, then parses the reply to that
 * transaction, passing the returned id or an error code and reason to the listener.
 */
package janus.signaling

import logging.Logger
import org.json.JSONObject

class AttachRequest(
    val transactionId: String,
    private val sessionId: Long,
    private val plugin: PluginType,
    private val opaqueId: String,
    private val listener: AttachListener
) : Transaction {
    override fun parse(jsonObject: JSONObject) {
        Logger.log("parse: $jsonObject")
        // Any reply whose janus field is not success, including one with no such field, is treated
        // as an error and must then hold an error object with code and reason, or getJSONObject
        // throws.
        if (jsonObject.optString("janus") == "success") {
            val data = jsonObject.getJSONObject("data")
            val id = data.getLong("id")
            listener.onAttached(id)
        } else {
            val error = jsonObject.getJSONObject("error")
            listener.onError(error.getInt("code"), error.getString("reason"))
        }
    }

    fun buildAttachRequest(): String {
        val json = JSONObject()
        json.put("janus", "attach")
        json.put("plugin", plugin.pluginName)
        json.put("opaque_id", opaqueId)
        json.put("session_id", sessionId)
        json.put("transaction", transactionId)
        Logger.log("generate: $json")
        return json.toString()
    }

    interface AttachListener {
        fun onAttached(id: Long)
        fun onError(code: Int, reason: String)
    }

    companion object AttachFactory

}
