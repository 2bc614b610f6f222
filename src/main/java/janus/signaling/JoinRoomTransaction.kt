/*
 * Builds a videoroom join request and turns the server's reply into listener callbacks. generate
 * wraps the stored body with the session id, handle id and transaction id. parse then reads the
 * reply and calls either onJoined, with the room id, private id and one PublisherInfo per listed
 * publisher, or onError, with a code and message. When a required field is missing, parse throws
 * JSONException instead of calling the listener.
 */
package janus.signaling

import java.text.DecimalFormat
import model.PublisherInfo
import logging.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class JoinRoomTransaction(
    val transactionId: String,
    private val sessionId: Long,
    private val handleId: Long,
    private val body: JSONObject,
    private val listener: JoinRoomListener
) : Transaction {
    interface JoinRoomListener {
        fun onJoined(roomId: String, privateId: Int, handleId: Long, publishers: List<PublisherInfo>)
        fun onError(code: Int, message: String);
    }

    @Throws(JSONException::class)
    override fun parse(jsonObject: JSONObject) {
        Logger.debug("parse: $jsonObject")
        // Only an "event" reply carries plugin data; any other reply is read as an error object
        // with a code and a reason.
        if (jsonObject.optString("janus") == "event") {
            val pluginData = jsonObject["plugindata"] as JSONObject
            val data = pluginData["data"] as JSONObject

            // getString throws JSONException when the videoroom field is absent, so no callback
            // runs in that case.
            if (data.getString("videoroom") == "joined") {
                val publishers: MutableList<PublisherInfo> = mutableListOf();

                val publishersArray: JSONArray = data.getJSONArray("publishers")
                for (i in 0 until publishersArray.length()) {
                    var userId = ""
                    val publisher = publishersArray[i] as JSONObject
                    val originId = publisher.optString("id", "")

                    // When optString gives an empty id, the id is read as a long and zero-padded
                    // to eight digits, so 42 becomes "00000042"; if formatting throws, the plain
                    // number is used instead.
                    if (originId.isEmpty()) {
                        val id = publisher.optLong("id")

                        userId = try {
                            val decimalFormat = DecimalFormat("00000000")
                            decimalFormat.format(id)
                        } catch (e: java.lang.Exception) {
                            id.toString()
                        }
                    } else {
                        userId = originId;
                    }

                    val displayId: String = publisher.optString("display")
                    val audioCodec: String = publisher.optString("audio_codec")
                    val videoCodec: String = publisher.optString("video_codec")
                    val isTalking: Boolean = publisher.optBoolean("talking")

                    publishers.add(PublisherInfo(userId, displayId, audioCodec, videoCodec, isTalking))
                }

                // The room id is kept as text; an empty value falls back to the numeric id, or to
                // "0" when there is none.
                var roomId = data.optString("id", "")
                if (roomId.isEmpty()) {
                    roomId = data.optLong("id", 0).toString()
                }

                listener.onJoined(roomId, data.getInt("private_id"), handleId, publishers)
            } else if (data.getString("videoroom") == "event") {
                listener.onError(data.getInt("error_code"), data.getString("error"))
            } else {
                Logger.error("Failed to join the room.")
                listener.onError(999, "Failed to join the room.")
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
