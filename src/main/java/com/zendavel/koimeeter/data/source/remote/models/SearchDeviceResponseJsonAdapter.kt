/*
 * Converts SearchDeviceResponse to and from JSON objects with the keys code, message and result,
 * handing each value to an adapter taken from the given Moshi instance. fromJson accepts the keys
 * in any order, records which ones arrived in a bitmask, and then calls either the plain
 * constructor or a cached reflective one that fills absent values with their defaults. toJson
 * always writes all three keys in a fixed order.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SearchDeviceResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SearchDeviceResponse>() {
    /**
     * selectName returns the index of the matched name in this list, so the when branches 0, 1 and
     * 2 must keep this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("code", "message", "result")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
        "code")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "message")

    private val listOfSearchDeviceResultAdapter: JsonAdapter<List<SearchDeviceResult>> =
        moshi.adapter<List<SearchDeviceResult>>(Types.newParameterizedType(List::class.java,
            SearchDeviceResult::class.java), emptySet(), "result")

    /**
     * Caches the defaults-applying constructor. Volatile makes the stored reference visible across
     * threads, and a race only repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<SearchDeviceResponse>? = null

    override fun fromJson(reader: JsonReader): SearchDeviceResponse {
        // code starts at 0 rather than null so a primitive int can be passed when the key is
        // absent; the mask then has the constructor use the declared default instead.
        var code: Int? = 0
        var message: String? = null
        var result: List<SearchDeviceResult>? = null
        reader.beginObject()
        // With all bits set, every parameter still takes its default; each key that is read clears
        // its own bit.
        var mask0 = -1
        // If a key appears twice, it is read again and the last value wins.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    code = intAdapter.fromJson(reader)
                    if (code == null) {
                        // An explicit JSON null throws rather than falling back to the default,
                        // because the property is non-null.
                        throw Util.unexpectedNull("code", "code", reader)
                    }
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    message = stringAdapter.fromJson(reader)
                    if (message == null) {
                        throw Util.unexpectedNull("message", "message", reader)
                    }
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    result = listOfSearchDeviceResultAdapter.fromJson(reader)
                    if (result == null) {
                        throw Util.unexpectedNull("result", "result", reader)
                    }
                    mask0 = mask0 and 0x00000004.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -8 is -1 with bits 0 to 2 cleared, so every key was present and no default is needed.
        if (mask0 == -8) {
            return SearchDeviceResponse(
                code = code as Int,
                message = message as String,
                result = result as List<SearchDeviceResult>
            )
        } else {
            @Suppress("UNCHECKED_CAST") var constructorRef = this.constructorRef
            if(constructorRef == null) {
                // For example, if only code is present, the mask is -2, and bits 1 and 2 tell this
                // constructor to use the defaults for message and result. The trailing null fills
                // the marker parameter.
                constructorRef = SearchDeviceResponse::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                    String::class.java, List::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = constructorRef
            }
            return constructorRef.newInstance(
                code,
                message,
                result,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: SearchDeviceResponse?) {
        if(value == null) {
            // Nulls are rejected here; a nullSafe wrapper must handle them before this adapter is
            // reached.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        intAdapter.toJson(writer, value.code)
        writer.name("message")
        stringAdapter.toJson(writer, value.message)
        writer.name("result")
        listOfSearchDeviceResultAdapter.toJson(writer, value.result)
        writer.endObject()
    }

    override fun toString(): String =
        buildString(42) {
            append("GeneratedJsonAdapter(").append("SearchDeviceResponse").append(')')
        }
}
