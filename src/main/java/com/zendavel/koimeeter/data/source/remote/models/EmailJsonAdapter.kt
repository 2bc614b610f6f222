/*
 * Maps Email to and from a JSON object with six snake_case keys. One String adapter is shared by
 * the four text fields and one Boolean adapter by the two flags. fromJson accepts keys in any
 * order, skips unknown ones, throws on a JSON null for a known key, and tracks which keys were
 * seen in mask0. toJson writes all six keys in a fixed order. A missing key sends construction
 * through the Kotlin default-argument constructor, found by reflection on first need and kept in
 * constructorRef.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EmailJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Email>() {

    @Volatile
    private var constructorRef: Constructor<Email>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("added_on",
        "email",
        "is_primary",
        "is_verified",
        "mail_sent_at",
        "updated_at")

    /**
     * Shared by addedOn, email, mailSentAt and updatedAt, even though it is requested under the
     * name addedOn.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "addedOn")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!,
        emptySet(), "isPrimary")

    override fun fromJson(reader: JsonReader): Email {
        var _addedOn: String? = null
        var _email: String? = null
        // The false values are placeholders; if a flag's key is absent its bit stays set and the
        // declared default replaces it.
        var _isPrimary: Boolean = false
        var _isVerified: Boolean = false
        var _mailSentAt: String? = null
        var _updatedAt: String? = null
        // Option n clears bit 1 << n (1, 2, 4, 8, 0x10, 0x20); a repeated key overwrites the
        // earlier value and clears the same bit.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    _addedOn = stringAdapter.fromJson(reader) ?:
                    		throw Util.unexpectedNull("addedOn", "added_on", reader)
                    mask0 = mask0 and 1.inv()
                }

                1 -> {
                    _email = stringAdapter.fromJson(reader) ?:
                    		throw Util.unexpectedNull("email", "email", reader)
                    mask0 = mask0 and 2.inv()
                }

                2 -> {
                    _isPrimary = booleanAdapter.fromJson(reader) ?:
                    		throw Util.unexpectedNull("isPrimary", "is_primary",
                            reader)
                    mask0 = mask0 and 4.inv()
                }

                3 -> {
                    _isVerified = booleanAdapter.fromJson(reader) ?:
                    		throw Util.unexpectedNull("isVerified", "is_verified",
                            reader)
                    mask0 = mask0 and 8.inv()
                }

                4 -> {
                    _mailSentAt = stringAdapter.fromJson(reader) ?:
                    		throw Util.unexpectedNull("mailSentAt", "mail_sent_at",
                            reader)
                    mask0 = mask0 and 0x10.inv()
                }

                5 -> {
                    _updatedAt = stringAdapter.fromJson(reader) ?:
                    		throw Util.unexpectedNull("updatedAt", "updated_at",
                            reader)
                    mask0 = mask0 and 0x20.inv()
                }

                else -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -64 is -1 with the low six bits cleared, so every key was read; missing only
        // "mail_sent_at" leaves -48 (-64 | 0x10) and takes the reflective path.
        if (mask0 == -64) {
            return Email(
                addedOn = _addedOn as String,
                email = _email as String,
                isPrimary = _isPrimary,
                isVerified = _isVerified,
                mailSentAt = _mailSentAt as String,
                updatedAt = _updatedAt as String
            )
        }
        // Missing fields fall back to the constructor's default values.
        val localConstructor: Constructor<Email> = this.constructorRef
            ?: Email::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, String::class.java,
                String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
        // Strings still null are passed in slots whose mask bits are set, so the constructor uses
        // the defaults there instead.
        return localConstructor.newInstance(_addedOn, _email, _isPrimary, _isVerified, _mailSentAt, _updatedAt,
            mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: Email?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All six keys are emitted on every call, defaults included.
        writer.beginObject()
        writer.name("added_on")
        stringAdapter.toJson(writer, value_.addedOn)
        writer.name("email")
        stringAdapter.toJson(writer, value_.email)
        writer.name("is_primary")
        booleanAdapter.toJson(writer, value_.isPrimary)
        writer.name("is_verified")
        booleanAdapter.toJson(writer, value_.isVerified)
        writer.name("mail_sent_at")
        stringAdapter.toJson(writer, value_.mailSentAt)
        writer.name("updated_at")
        stringAdapter.toJson(writer, value_.updatedAt)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(${"Email"})"
}
