/*
 * Converts JSON objects with the keys code, message and result to and from DeviceInfoResponse with
 * Moshi. Reading matches each key by its index in options, passes the value to a per-type delegate
 * adapter and records in a bitmask which keys appeared. If all three appeared it calls the primary
 * constructor; otherwise a cached reflective constructor fills the missing properties with their
 * defaults. Writing emits all three keys in a fixed order.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class DeviceInfoResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DeviceInfoResponse>()
{

    /**
     * The key order fixes the index selectName returns (code 0, message 1, result 2), and that
     * index also picks the mask bit cleared below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "code",
        "message",
        "result")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
        "code")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "message")

    private val listOfDeviceInfoResultAdapter: JsonAdapter<List<DeviceInfoResult>> =
        moshi.adapter<List<DeviceInfoResult>>(Types.newParameterizedType(List::class.java,
            DeviceInfoResult::class.java), emptySet(), "result")

    @Volatile
    private var constructorRef: Constructor<DeviceInfoResponse>? = null

    override fun fromJson(reader: JsonReader): DeviceInfoResponse {
        // Starts at 0 instead of null so the reflective call can pass a primitive int when code is
        // absent; its mask bit stays set, so the default value still wins.
        var result0: Int? = 0
        var result1: String? = null
        var result2: List<DeviceInfoResult>? = null
        // Starts with all bits set; each of the low three bits that is still set marks a property
        // not yet read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    result0 = this.intAdapter.fromJson(reader)
                    if (result0 == null) {
                        // An explicit JSON null throws a JsonDataException naming the key and
                        // path; it does not fall back to the default.
                        throw Util.unexpectedNull("code", "code", reader)
                    }

                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    result1 = this.stringAdapter.fromJson(reader)
                    if (result1 == null) {
                        throw Util.unexpectedNull("message", "message", reader)
                    }

                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    result2 = this.listOfDeviceInfoResultAdapter.fromJson(reader)
                    if (result2 == null) {
                        throw Util.unexpectedNull("result", "result", reader)
                    }

                    mask0 = mask0 and 0xfffffffb.toInt()
                }
            }
        }
        reader.endObject()
        // For example, if only code and message are seen, -1 & ~1 & ~2 gives 0xfffffffc, not
        // 0xfffffff8, so the default path runs with bit 2 set for result. A repeated key
        // overwrites the earlier value.
        return if (mask0 == 0xfffffff8.toInt()) {
            DeviceInfoResponse(
                code = result0!!,
                message = result1!!,
                result = result2!!
            )
        } else {
            // This is Kotlin's default-argument constructor: it takes the values, the mask (set
            // bits choose defaults) and a marker passed as null.
            val localConstructor: Constructor<DeviceInfoResponse> = this.constructorRef ?:
            DeviceInfoResponse::class.java.getDeclaredConstructor(Int::class.java, String::class.java,
                List::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it}
            localConstructor.newInstance(
                result0,
                result1,
                result2,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: DeviceInfoResponse?) {
        if (value_ == null) {
            // Nulls are refused here; wrapping the adapter with nullSafe() writes them as JSON
            // null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("code")
        this.intAdapter.toJson(writer, value_.code)
        writer.name("message")
        this.stringAdapter.toJson(writer, value_.message)
        writer.name("result")
        this.listOfDeviceInfoResultAdapter.toJson(writer, value_.result)
        writer.endObject()
    }

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("DeviceInfoResponse").append(')') }
}
