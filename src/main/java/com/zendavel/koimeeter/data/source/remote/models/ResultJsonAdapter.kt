/*
 * Converts Result to and from JSON objects with Moshi. The constructor fetches one sub-adapter per
 * value type from the given Moshi, and fromJson and toJson share it for every field of that type.
 * fromJson matches keys against a fixed name list and tracks in a bitmask which of the eleven
 * fields arrived. It builds Result directly when all of them did, and through Kotlin's
 * default-argument constructor otherwise. toJson always writes all eleven keys in one fixed order.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ResultJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Result>() {
    /**
     * selectName returns a key's index in this list, so this order must match the branch numbers
     * in fromJson and the bit positions 0x1 through 0x400.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("collapse_key",
            "content_available", "created_at", "data", "from_id", "message", "message_id",
            "message_type", "priority", "title", "to_target_ids")

    /**
     * One String adapter serves all nine string properties; each sub-adapter is fetched once, when
     * this adapter is built, and reused on every call.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "collapseKey")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(),
            "contentAvailable")

    private val dataAdapter: JsonAdapter<Data> = moshi.adapter(Data::class.java, emptySet(), "data")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "toTargetIds")

    @Volatile
    private var constructorRef: Constructor<Result>? = null

    override fun toString(): String = buildString(28) {
            append("GeneratedJsonAdapter(").append("Result").append(')') }

    override fun fromJson(reader: JsonReader): Result {
        var collapseKey: String? = null
        // Starts at false rather than null; when the key is absent its bit stays set, so the
        // constructor swaps in the declared default anyway.
        var contentAvailable: Boolean? = false
        var createdAt: String? = null
        var data: Data? = null
        var fromId: String? = null
        var message: String? = null
        var messageId: String? = null
        var messageType: String? = null
        var priority: String? = null
        var title: String? = null
        var toTargetIds: List<String>? = null
        // -1 has every bit set, and reading field n clears bit n, so a bit still set after parsing
        // marks a field that was never seen; for example, reading only collapse_key and title
        // leaves 0xfffffdfe.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value and clears the same bit again, so the
            // last occurrence wins.
            when (reader.selectName(options)) {
                0 -> {
                    collapseKey = stringAdapter.fromJson(reader)
                    // An explicit JSON null is rejected here rather than mapped to the default;
                    // Util.unexpectedNull builds the exception naming both the Kotlin property and
                    // the JSON key.
                    if (collapseKey == null) {
                        throw Util.unexpectedNull("collapseKey", "collapse_key", reader)
                    }
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    contentAvailable = booleanAdapter.fromJson(reader)
                    if (contentAvailable == null) {
                        throw Util.unexpectedNull("contentAvailable", "content_available", reader)
                    }
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    createdAt = stringAdapter.fromJson(reader)
                    if (createdAt == null) {
                        throw Util.unexpectedNull("createdAt", "created_at", reader)
                    }
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    data = dataAdapter.fromJson(reader)
                    if (data == null) {
                        throw Util.unexpectedNull("data_", "data", reader)
                    }
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    fromId = stringAdapter.fromJson(reader)
                    if (fromId == null) {
                        throw Util.unexpectedNull("fromId", "from_id", reader)
                    }
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    message = stringAdapter.fromJson(reader)
                    if (message == null) {
                        throw Util.unexpectedNull("message", "message", reader)
                    }
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    messageId = stringAdapter.fromJson(reader)
                    if (messageId == null) {
                        throw Util.unexpectedNull("messageId", "message_id", reader)
                    }
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    messageType = stringAdapter.fromJson(reader)
                    if (messageType == null) {
                        throw Util.unexpectedNull("messageType", "message_type", reader)
                    }
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    priority = stringAdapter.fromJson(reader)
                    if (priority == null) {
                        throw Util.unexpectedNull("priority", "priority", reader)
                    }
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    title = stringAdapter.fromJson(reader)
                    if (title == null) {
                        throw Util.unexpectedNull("title", "title", reader)
                    }
                    mask0 = mask0 and 0x200.inv()
                }
                10 -> {
                    toTargetIds = listOfStringAdapter.fromJson(reader)
                    if (toTargetIds == null) {
                        throw Util.unexpectedNull("toTargetIds", "to_target_ids", reader)
                    }
                    mask0 = mask0 and 0x400.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName drops the unmatched key and skipValue drops its whole value, nested
                    // objects included, so the loop resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All eleven fields were read: no defaults needed.
        if (mask0 == 0xfffff800.toInt()) {
            // Each local was checked for null before its bit was cleared, so none of these !!
            // assertions can fail on this path.
            return Result(
                collapseKey = collapseKey!!,
                contentAvailable = contentAvailable!!,
                createdAt = createdAt!!,
                `data` = data!!,
                fromId = fromId!!,
                message = message!!,
                messageId = messageId!!,
                messageType = messageType!!,
                priority = priority!!,
                title = title!!,
                toTargetIds = toTargetIds!!
            )
        } else {
            // Kotlin's default-argument constructor takes the eleven values, then an Int mask
            // whose set bits select the declared default for that parameter, then a marker
            // argument passed as null.
            val localConstructor = this.constructorRef ?:
                    Result::class.java.getDeclaredConstructor(String::class.java, Boolean::class.java, String::class.java, Data::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, List::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // Unread fields arrive as null (or false), which the constructor ignores because their
            // mask bits are set; with mask 0xfffffdfe, only collapseKey and title keep parsed
            // values.
            return localConstructor.newInstance(
                 /* collapseKey = */ collapseKey,
                 /* contentAvailable = */ contentAvailable,
                 /* createdAt = */ createdAt,
                 /* data_ = */ data,
                 /* fromId = */ fromId,
                 /* message = */ message,
                 /* messageId = */ messageId,
                 /* messageType = */ messageType,
                 /* priority = */ priority,
                 /* title = */ title,
                 /* toTargetIds = */ toTargetIds,
                 /* mask1 = */ mask0,
                 /* constructorMarker = */ null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: Result?): Unit {
        // A null Result is refused here; wrapping this adapter with nullSafe() writes null
        // instead.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All eleven keys are written even when a value equals its default, so output read back by
        // fromJson takes the all-fields path.
        writer.beginObject()
        writer.name("collapse_key")
        stringAdapter.toJson(writer, value_.collapseKey)
        writer.name("content_available")
        booleanAdapter.toJson(writer, value_.contentAvailable)
        writer.name("created_at")
        stringAdapter.toJson(writer, value_.createdAt)
        writer.name("data")
        dataAdapter.toJson(writer, value_.`data`)
        writer.name("from_id")
        stringAdapter.toJson(writer, value_.fromId)
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.name("message_id")
        stringAdapter.toJson(writer, value_.messageId)
        writer.name("message_type")
        stringAdapter.toJson(writer, value_.messageType)
        writer.name("priority")
        stringAdapter.toJson(writer, value_.priority)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("to_target_ids")
        listOfStringAdapter.toJson(writer, value_.toTargetIds)
        writer.endObject()
    }
}
