/*
 * Converts DeviceUpdateResponse to and from a JSON object with the keys "code", "message" and
 * "result". Each value is handed to an adapter obtained from the Moshi instance, including the one
 * for DeviceUpdate. fromJson clears one bit of mask0 per key it reads. When all three keys were
 * seen, it calls the primary constructor. Otherwise the Kotlin default-argument constructor, found
 * by reflection once and cached in constructorRef, fills the missing fields with their defaults.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DeviceUpdateResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DeviceUpdateResponse>() {

    @Volatile
    private var constructorRef: Constructor<DeviceUpdateResponse>? = null

    /**
     * The position of each name here is the case number selectName returns, and it picks the mask
     * bit cleared: 0 clears 1, 1 clears 2, 2 clears 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("code",
        "message",
        "result")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!,
        emptySet(), "code")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "message")

    private val deviceUpdateAdapter: JsonAdapter<DeviceUpdate> = moshi.adapter(DeviceUpdate::class.java,
        emptySet(), "result")

    override fun fromJson(reader: JsonReader): DeviceUpdateResponse {
        // The 0 is only a placeholder; if "code" is absent its bit stays set and the constructor
        // substitutes the declared default.
        var _code: Int = 0
        var _message: String? = null
        var _result: DeviceUpdate? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    _code = intAdapter.fromJson(reader) ?:
                    		throw Util.unexpectedNull("code", "code", reader)
                    mask0 = mask0 and 1.inv()
                }

                1 -> {
                    _message = stringAdapter.fromJson(reader) ?:
                    		throw Util.unexpectedNull("message", "message", reader)
                    mask0 = mask0 and 2.inv()
                }

                2 -> {
                    // A JSON null for "result" throws; only a key that is absent falls back to the
                    // default DeviceUpdate.
                    _result = deviceUpdateAdapter.fromJson(reader) ?:
                    		throw Util.unexpectedNull("result", "result",
                            reader)
                    mask0 = mask0 and 4.inv()
                }

                else -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -8 is -1 with bits 1, 2 and 4 cleared; a body lacking only "message" leaves mask0 at -6
        // (-1 - 1 - 4) and takes the reflective path.
        if (mask0 == -8) {
            return DeviceUpdateResponse(
                code = _code,
                message = _message as String,
                result = _result as DeviceUpdate
            )
        }
        // Missing fields fall back to the constructor's default values.
        val localConstructor: Constructor<DeviceUpdateResponse> = this.constructorRef
            ?: DeviceUpdateResponse::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                String::class.java, DeviceUpdate::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Nulls left in _message or _result sit in slots whose mask bits are set, so the
        // constructor replaces them with defaults; the final null is the marker argument.
        return localConstructor.newInstance(_code, _message, _result, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: DeviceUpdateResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        intAdapter.toJson(writer, value_.code)
        writer.name("message")
        // Every field is written on each call, even when it equals its default.
        stringAdapter.toJson(writer, value_.message)
        writer.name("result")
        deviceUpdateAdapter.toJson(writer, value_.result)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(${"DeviceUpdateResponse"})"
}
