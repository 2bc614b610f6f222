/*
 * Converts TurnServerResponse to and from JSON, with one string adapter shared by password and
 * username and a list adapter for uris. fromJson tracks which of the three keys appeared in a
 * bitmask. When all three are present, it calls the primary constructor. Otherwise it calls the
 * reflectively found Kotlin defaults constructor, which is cached in a volatile field, so that
 * missing properties take their declared defaults. toJson always writes password, uris and
 * username in that order.
 */
package com.zendavel.koimeeter.videocall.sfu.data.source.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TurnServerResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TurnServerResponse>() {

    /**
     * The index of each name here is what selectName returns, and it also picks the mask bit: 0
     * password, 1 uris, 2 username.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("password", "uris", "username")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "password")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "uris")

    /**
     * Caching the reflected constructor avoids a repeated lookup, and volatile makes a value
     * stored by one thread visible to the others.
     */
    @Volatile
    private var constructorRef: Constructor<TurnServerResponse>? = null

    override fun fromJson(reader: JsonReader): TurnServerResponse {
        var password: String? = null
        var uris: List<String>? = null
        var username: String? = null
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys are skipped with their values; an explicit JSON null for a known key
            // throws rather than using the default.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "password", "password", reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    uris = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uris", "uris", reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "username", "username", reader)
                    mask = mask and 0xfffffffb.toInt()
                }
            }
        }
        reader.endObject()
        // Clearing all three low bits gives 0xfffffff8. For example, if only uris is present, the
        // mask is -1 & ~2 = 0xfffffffd, so the defaults constructor runs.
        if (mask == 0xfffffff8.toInt()) {
            // All parameters of the default constructor are present
            return TurnServerResponse(
                password = password!!,
                uris = uris!!,
                username = username!!
                )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                    TurnServerResponse::class.java.getDeclaredConstructor(String::class.java,
                    List::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Set bits 0 and 2 in that example make the constructor ignore the null password and
            // username and substitute empty strings. The trailing null fills the marker parameter.
            return localConstructor.newInstance(
                password,
                uris,
                username,
                mask,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    /**
     * Null input throws, so nullable values need nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: TurnServerResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("password")
        stringAdapter.toJson(writer, value_.password)
        writer.name("uris")
        listOfStringAdapter.toJson(writer, value_.uris)
        writer.name("username")
        stringAdapter.toJson(writer, value_.username)
        writer.endObject()
    }

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("TurnServerResponse").append(')') }
}
