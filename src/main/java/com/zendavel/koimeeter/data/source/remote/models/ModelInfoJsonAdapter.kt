/*
 * Reads and writes ModelInfo as a JSON object with one name key, using a String adapter for the
 * value. fromJson skips any other keys, rejects an explicit null name, and records in bit 0 of
 * mask whether name appeared. When name is present it calls the constructor directly. Otherwise it
 * invokes the cached mask-taking constructor by reflection, so ModelInfo's empty-string default
 * applies.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ModelInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ModelInfo>() {

    private val options: JsonReader.Options = JsonReader.Options.of("name")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "name")

    @Volatile
    private var constructorRef: Constructor<ModelInfo>? = null

    override fun fromJson(reader: JsonReader): ModelInfo {
        var name: String? = null
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                    mask = mask and 0xfffffffe.toInt()
                }
            }
        }
        reader.endObject()
        // A mask of 0xfffffffe (-2) means name was read. An input such as {} keeps the mask at -1,
        // takes the reflective path, and yields a name of "".
        if (mask == 0xfffffffe.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return ModelInfo(
                name!!
            )
        } else {
            // Resolved once and then kept in constructorRef; it takes the name, the mask and a
            // marker argument that is passed as null.
            val localConstructor: Constructor<ModelInfo> = this.constructorRef ?:
            ModelInfo::class.java.getDeclaredConstructor(String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // Reflection fallback path - invoke the constructor
            return localConstructor.newInstance(name, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: ModelInfo?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.endObject()
    }

    /**
     * The capacity of 31 matches the 31-character result.
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("ModelInfo").append(')')
    }
}
