/*
 * Converts SendNotificationResponse to and from a JSON object with keys code, message and result,
 * handing each value to an adapter obtained from Moshi. fromJson matches each key by its position
 * in options and clears one bit of a mask for each key it reads. The mask then decides between the
 * primary constructor and a cached reflective constructor that fills in defaults. toJson writes
 * all three keys in a fixed order and rejects a null value.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SendNotificationResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SendNotificationResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("code", "message", "result")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "code")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "message")

    private val sendNotificationResultAdapter: JsonAdapter<SendNotificationResult> =
            moshi.adapter(SendNotificationResult::class.java, emptySet(), "result")

    @Volatile
    private var constructorRef: Constructor<SendNotificationResponse>? = null

    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("SendNotificationResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): SendNotificationResponse {
        var code: Int = 0
        var message: String? = null
        var result: SendNotificationResult? = null
        // Starts with every bit set; bits 0, 1 and 2 are cleared when code, message and result are
        // read, so a bit still set marks a field that must take its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null here throws rather than falling back to 0; only a missing
                // key gets the default.
                0 -> {
                    // code
                    code = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
                            reader)
                    mask0 = mask0 and -2
                }
                1 -> {
                    // message
                    message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
                            "message", reader)
                    mask0 = mask0 and -3
                }
                2 -> {
                    // result
                    result = sendNotificationResultAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("result", "result", reader)
                    // -5 is all ones except bit 2 (value 4), so this clears the result bit.
                    mask0 = mask0 and -5
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All three fields present: use the primary constructor, otherwise let defaults fill the gaps.
        return if (mask0 == -8) {
            SendNotificationResponse(
                code = code,
                message = message!!,
                result = result!!
            )
        } else {
            // The looked-up constructor takes the three fields plus the mask and a marker, and the
            // mask tells it which arguments to replace with defaults, so null locals for missing
            // keys are not used.
            val localConstructor: Constructor<SendNotificationResponse> = this.constructorRef ?:
                    SendNotificationResponse::class.java.getDeclaredConstructor(Int::class.java,
                    String::class.java, SendNotificationResult::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            localConstructor.newInstance(
                code,
                message,
                result,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: SendNotificationResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        intAdapter.toJson(writer, value_.code)
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.name("result")
        sendNotificationResultAdapter.toJson(writer, value_.result)
        writer.endObject()
    }
}
