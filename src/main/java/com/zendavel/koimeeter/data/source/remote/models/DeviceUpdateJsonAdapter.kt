/*
 * Reads and writes DeviceUpdate as a JSON object with one integer key, "updated_period". fromJson
 * records whether the key was seen by clearing bit 0 of mask0. That bit decides between the plain
 * constructor and a reflective default-argument constructor, which is cached in constructorRef.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DeviceUpdateJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DeviceUpdate>() {

    @Volatile
    private var constructorRef: Constructor<DeviceUpdate>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("updated_period")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!,
        emptySet(), "updatedPeriod")

    override fun fromJson(reader: JsonReader): DeviceUpdate {
        var _updatedPeriod: Int = 0
        // A set bit means the matching constructor parameter was not read and must take its
        // default; -1 starts with every bit set.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    _updatedPeriod = intAdapter.fromJson(reader) ?:
                    		throw Util.unexpectedNull("updatedPeriod", "updated_period", reader)
                    // A repeated key overwrites the earlier value and clears the same bit again; a
                    // JSON null throws instead of using the default.
                    mask0 = mask0 and 1.inv()
                }

                else -> {
                    // selectName returned -1 for an unknown key without consuming it, so the name
                    // and then its value are both skipped.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -2 is -1 with bit 0 cleared, meaning "updated_period" was read.
        if (mask0 == -2) {
            return DeviceUpdate(
                updatedPeriod = _updatedPeriod
            )
        }
        // Missing fields fall back to the constructor's default values.
        val localConstructor: Constructor<DeviceUpdate> = this.constructorRef
            ?: DeviceUpdate::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Here mask0 is still -1, so the Kotlin synthetic constructor ignores the placeholder 0
        // and uses the default; the trailing null fills the marker parameter.
        return localConstructor.newInstance(_updatedPeriod, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: DeviceUpdate?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("updated_period")
        intAdapter.toJson(writer, value_.updatedPeriod)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(${"DeviceUpdate"})"
}
