/*
 * Converts SendNotificationResult to and from a JSON object with keys errors, message_id, results
 * and successful_targets. fromJson reads the keys in any order, matching each by its index in
 * options, and skips keys it does not know. It clears one bit of a mask for each key found, then
 * builds the object directly when all four were present and otherwise through a cached constructor
 * that applies defaults. toJson writes all four keys in a fixed order, reusing one list adapter
 * for both string lists, and rejects a null value.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SendNotificationResultJsonAdapter(moshi: Moshi) : JsonAdapter<SendNotificationResult>() {
    private val options: JsonReader.Options =
            JsonReader.Options.of("errors", "message_id", "results", "successful_targets")

    /**
     * Shared by errors and successful_targets, because both are lists of strings; the last
     * argument only names the first field for error messages.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "errors")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "messageId")

    private val listOfNotificationResultAdapter: JsonAdapter<List<NotificationResult>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, NotificationResult::class.java),
            emptySet(), "results")

    @Volatile
    private var constructorRef: Constructor<SendNotificationResult>? = null

    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("SendNotificationResult").append(')')
    }

    override fun fromJson(reader: JsonReader): SendNotificationResult {
        var errors: List<String>? = null
        var messageId: String? = null
        var results: List<NotificationResult>? = null
        var successfulTargets: List<String>? = null
        // Bits 0 to 3 track errors, messageId, results and successfulTargets; a bit left set means
        // that key was absent and its default applies.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for errors throws instead of becoming an empty list; only an absent
                // key falls back to the default.
                0 -> {
                    // errors
                    errors = listOfStringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("errors", "errors", reader)
                    mask0 = mask0 and -2
                }
                1 -> {
                    // messageId
                    messageId = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("messageId", "message_id", reader)
                    mask0 = mask0 and -3
                }
                2 -> {
                    // results
                    results = listOfNotificationResultAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("results", "results", reader)
                    mask0 = mask0 and -5
                }
                3 -> {
                    // successfulTargets
                    successfulTargets = listOfStringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("successfulTargets", "successful_targets",
                            reader)
                    // -9 clears bit 3 (value 8), the successfulTargets bit.
                    mask0 = mask0 and -9
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All four fields present: use the primary constructor, otherwise let defaults fill the gaps.
        return if (mask0 == -16) {
            SendNotificationResult(
                errors = errors!!,
                messageId = messageId!!,
                results = results!!,
                successfulTargets = successfulTargets!!
            )
        } else {
            // The constructor signature is the four field types followed by the mask and a marker;
            // passing the mask lets it substitute defaults for the absent fields, so their null
            // locals are not used.
            val localConstructor: Constructor<SendNotificationResult> = this.constructorRef ?:
                    SendNotificationResult::class.java.getDeclaredConstructor(List::class.java,
                    String::class.java, List::class.java, List::class.java, Int::class.java,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            localConstructor.newInstance(
                errors,
                messageId,
                results,
                successfulTargets,
                mask0,
                null
            )
        }
    }

    /**
     * Writes every field, including empty lists and an empty messageId, so the output always has
     * all four keys.
     */
    override fun toJson(writer: JsonWriter, value_: SendNotificationResult?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("errors")
        listOfStringAdapter.toJson(writer, value_.errors)
        writer.name("message_id")
        stringAdapter.toJson(writer, value_.messageId)
        writer.name("results")
        listOfNotificationResultAdapter.toJson(writer, value_.results)
        writer.name("successful_targets")
        listOfStringAdapter.toJson(writer, value_.successfulTargets)
        writer.endObject()
    }
}
