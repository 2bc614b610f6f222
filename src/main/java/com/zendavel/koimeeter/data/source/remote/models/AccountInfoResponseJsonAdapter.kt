/*
 * Converts AccountInfoResponse to and from a JSON object with "code", "message" and "result" keys,
 * handing each value to an adapter obtained from Moshi. fromJson accepts the keys in any order and
 * records which ones it saw in a bit mask. It then either calls the constructor directly or calls
 * the defaults constructor by reflection, caching it in constructorRef. toJson always writes all
 * three keys in a fixed order and rejects a null value.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * ```
 * // JSON schema:
 *
 * // AccountInfoResponse
 * {
 *    "code": number,
 *    "message": string,
 *    "result": Account,
 * }
 * ```
 */
class AccountInfoResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AccountInfoResponse>() {

    /**
     * selectName returns 0, 1 or 2 in this name order, or -1 for any other key, so the order must
     * match the when branches in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("code", "message", "result")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
        emptySet(), "code")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "message")

    private val accountAdapter: JsonAdapter<Account> = moshi.adapter(Account::class.java,
        emptySet(), "result")

    /**
     * Volatile so a constructor cached by one thread is seen by others; two threads may both look
     * it up, and the last write wins.
     */
    @Volatile
    private var constructorRef: Constructor<AccountInfoResponse>? = null

    override fun fromJson(reader: JsonReader): AccountInfoResponse {

        var code: Int? = null
        var message: String? = null
        var result: Account? = null
        // Starts with every bit set; reading a field clears its bit from the companion constants,
        // so the bits still set mark absent fields.
        var mask0 = -1
        reader.beginObject()

        while (reader.hasNext()) {
            // An explicit JSON null for any field throws JsonDataException, while a missing key
            // only leaves its bit set.
            when (reader.selectName(options)) {
                0 -> {
                    // code
                    code = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "code", "code", reader
                        )

                    mask0 = mask0 and UPPER.inv()
                }
                1 -> {
                    // message
                    message = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "message", "message", reader
                        )

                    mask0 = mask0 and LOWER.inv()
                }
                2 -> {
                    // result
                    result = accountAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "result", "result", reader
                        )

                    mask0 = mask0 and RESULT.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well as the name keeps the reader aligned on the next
                    // key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // With all three keys, -1 with bits 1, 2 and 4 cleared is -8 (0xfffffff8); if message is
        // absent, mask0 is -6 and the reflective branch runs.
        return if (mask0 == 0xfffffff8.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            AccountInfoResponse(
                code = code!!,
                message = message!!,
                result = result!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor = constructorRef ?: AccountInfoResponse::class.java.getDeclaredConstructor(
                Int::class.java, String::class.java, Account::class.java, Int::class.java,
                Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { constructorRef = it }
            // code falls back to 0 because the parameter is a primitive int, and its still-set
            // mask bit tells the constructor to ignore that value.
            localConstructor.newInstance(
                code ?: 0,
                message,
                result,
                mask0,
                null /*DefaultConstructorMarker*/)
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: AccountInfoResponse?
    ) {
        // Callers that need null support must wrap this adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        writer.name("code")
        intAdapter.toJson(writer, value_.code)

        writer.name("message")
        stringAdapter.toJson(writer, value_.message)

        writer.name("result")
        accountAdapter.toJson(writer, value_.result)

        writer.endObject()
    }

    override fun toString(): String = StringBuilder(41)
        .append("GeneratedJsonAdapter(")
        .append("AccountInfoResponse")
        .append(')')
        .toString()

    /**
     * Each constant is a distinct power of two, one per constructor parameter in declaration
     * order.
     */
    private companion object {
        private const val UPPER: Int = 1

        private const val LOWER: Int = 2

        private const val RESULT: Int = 4
    }
}
