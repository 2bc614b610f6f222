/*
 * Converts IceServer to and from JSON field by field, with one string adapter shared by username
 * and password, a list adapter for uris and an int adapter for ttl. fromJson records which of the
 * four keys appeared in a bitmask. If all four were seen, it calls the primary constructor.
 * Otherwise it calls the Kotlin defaults constructor, found by reflection and cached, and passes
 * the mask so that absent fields get their declared defaults. toJson always writes all four keys
 * in a fixed order.
 */
package com.zendavel.koimeeter.videocall.sfu.data.source.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class IceServerJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<IceServer>() {

    private val options: JsonReader.Options = JsonReader.Options.of("username", "password",
            "uris", "ttl")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "username")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "uris")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "ttl")

    /**
     * Volatile so a constructor cached by one thread is seen by others; two threads racing may
     * both look it up, which is harmless since the result is the same.
     */
    @Volatile
    private var constructorRef: Constructor<IceServer>? = null

    override fun fromJson(reader: JsonReader): IceServer {
        var username: String? = null
        var password: String? = null
        var uris: List<String>? = null
        var ttl: Int = 0
        // All bits start set, and each key clears its own bit: bit 0 is username, bit 1 password,
        // bit 2 uris and bit 3 ttl.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for unknown keys, which are
            // skipped together with their values; an explicit JSON null for a known key throws
            // instead of falling back to the default.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "username", "username", reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "password", "password", reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    uris = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "uris", "uris", reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    ttl = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ttl", "ttl",
                            reader)
                    mask = mask and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()
        // All four bits cleared gives 0xfffffff0. For example, with only username and uris present
        // the mask is -1 & ~1 & ~4 = 0xfffffffa, so the else branch runs.
        if (mask == 0xfffffff0.toInt()) {
            // All parameters of the default constructor are present
            return IceServer(
                username = username!!,
                password = password!!,
                uris = uris!!,
                ttl = ttl
                )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                    IceServer::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, List::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // A bit still set tells the defaults constructor to ignore the passed value, such as a
            // null password or ttl 0, and use the declared default instead.
            return localConstructor.newInstance(
                username,
                password,
                uris,
                ttl,
                mask,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    /**
     * A null value throws, so nullable values must go through nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: IceServer?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("username")
        stringAdapter.toJson(writer, value_.username)
        writer.name("password")
        stringAdapter.toJson(writer, value_.password)
        writer.name("uris")
        listOfStringAdapter.toJson(writer, value_.uris)
        writer.name("ttl")
        intAdapter.toJson(writer, value_.ttl)
        writer.endObject()
    }

    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("IceServer").append(')') }
}
