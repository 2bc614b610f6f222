/*
 * Converts JSON objects to and from Global for Moshi. fromJson matches keys against a fixed option
 * list and reads each known value through one shared String adapter. It records in a bit mask
 * which properties arrived. If all three arrived it builds Global directly; otherwise it calls the
 * Kotlin default-arguments constructor, found by reflection and cached, so that missing keys take
 * their declared defaults. toJson always writes all three keys.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GlobalJsonAdapter(moshi: Moshi) : JsonAdapter<Global>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "icon",
            "medium",
            "small"
        )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "icon")

    @Volatile
    private var constructorRef: Constructor<Global>? = null

    override fun toString(): String = "GeneratedJsonAdapter(Global)"

    override fun fromJson(reader: JsonReader): Global {

        reader.beginObject()

        // The mask starts with every bit set, and each known key clears its own bit (icon 0x1,
        // medium 0x2, small 0x4). A bit still set later marks a property that needs its default.
        // Example: if only icon is read, -1 and ~1 gives -2.
        var mask = -1
        var arg0: String? = null
        var arg1: String? = null
        var arg2: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for a known key throws instead of falling back to the default.
                    arg0 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("icon", "icon", reader)
                    mask = mask and 0x1.inv()
                }
                1 -> {
                    arg1 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("medium", "medium", reader)
                    mask = mask and 0x2.inv()
                }
                2 -> {
                    arg2 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("small", "small", reader)
                    mask = mask and 0x4.inv()
                }
                -1 -> {
                    // Keys outside the option list are skipped together with their values, so
                    // extra fields do not fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // All three properties were read, so no defaults are needed
        if (mask == -8) {
            return Global(
                icon = arg0!!,
                medium = arg1!!,
                small = arg2!!,
            )
        }

        // The reflective lookup runs only while the cached reference is null. The volatile field
        // lets other threads see the stored constructor.
        var constructorToUse = constructorRef
        if (constructorToUse == null) {
            constructorToUse = Global::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
        }

        // The mask tells the constructor which arguments to replace with defaults, and null
        // arguments sit only at positions whose bit is still set. Example: mask -2 keeps arg0 and
        // gives medium and small their empty-string defaults.
        return constructorToUse.newInstance(
            arg0,
            arg1,
            arg2,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: Global?) {

        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        // Every property is written, empty strings included, so the output always carries all
        // three keys.
        writer.name("icon")
        stringAdapter.toJson(writer, value.icon)

        writer.name("medium")
        stringAdapter.toJson(writer, value.medium)

        writer.name("small")
        stringAdapter.toJson(writer, value.small)

        writer.endObject()
    }
}
