/*
 * Converts JSON objects to and from Secure through Moshi. fromJson dispatches each known key to a
 * String or Boolean delegate and clears one bit per key seen. If every key arrived, it calls the
 * constructor directly; otherwise it uses the reflective default-arguments constructor, which
 * fills the gaps with Secure's defaults of "" or false. toJson writes all six keys in options
 * order.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SecureJsonAdapter(moshi: Moshi) : JsonAdapter<Secure>() {
    /**
     * Positions 0 to 5 must match the when branches and the bits 1 to 32 cleared in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("added_on", "country_code",
            "phone_number", "two_step_enabled", "verified", "verify_type")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "addedOn")

    /**
     * One delegate serves both Boolean properties. It is requested for the primitive type that the
     * constructors take.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "twoStepEnabled")

    @Volatile
    private var constructorRef: Constructor<Secure>? = null

    override fun fromJson(reader: JsonReader): Secure {
        var result: Secure
        reader.beginObject()
        var mask = -1
        var addedOn: String? = null
        var countryCode: String? = null
        var phoneNumber: String? = null
        // Both Booleans start as false so the reflective call can unbox them into primitive
        // parameters even when their keys are absent.
        var twoStepEnabled: Boolean? = false
        var verified: Boolean? = false
        var verifyType: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    addedOn = stringAdapter.fromJson(reader)
                    // An explicit JSON null ends in an error rather than being treated as absent,
                    // so the "" default never stands in for it.
                    if (addedOn == null) {
                        throw Util.unexpectedNull("addedOn", "added_on", reader)
                    }
                    mask = mask and 1.inv()
                }
                1 -> {
                    countryCode = stringAdapter.fromJson(reader)
                    if (countryCode == null) {
                        throw Util.unexpectedNull("countryCode", "country_code", reader)
                    }
                    mask = mask and 2.inv()
                }
                2 -> {
                    phoneNumber = stringAdapter.fromJson(reader)
                    if (phoneNumber == null) {
                        throw Util.unexpectedNull("phoneNumber", "phone_number", reader)
                    }
                    mask = mask and 4.inv()
                }
                3 -> {
                    twoStepEnabled = booleanAdapter.fromJson(reader)
                    if (twoStepEnabled == null) {
                        throw Util.unexpectedNull("twoStepEnabled", "two_step_enabled", reader)
                    }
                    mask = mask and 8.inv()
                }
                4 -> {
                    verified = booleanAdapter.fromJson(reader)
                    if (verified == null) {
                        throw Util.unexpectedNull("verified", "verified", reader)
                    }
                    mask = mask and 16.inv()
                }
                5 -> {
                    verifyType = stringAdapter.fromJson(reader)
                    if (verifyType == null) {
                        throw Util.unexpectedNull("verifyType", "verify_type", reader)
                    }
                    mask = mask and 32.inv()
                }
                -1 -> { // Unknown name, skip it.
                    // Unrecognised keys are consumed together with their values and ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffc0 is -1 with the low six bits cleared, meaning all six keys were read.
        if (mask == (0xffffffc0).toInt()) {
            result = Secure(addedOn!!, countryCode!!, phoneNumber!!, twoStepEnabled!!, verified!!, verifyType!!)
        } else {
            // Example: JSON {"verified": true} clears only bit 4, giving mask 0xffffffef. The
            // constructor then takes verified = true and uses "" for the four Strings and false
            // for twoStepEnabled. The constructor is looked up once and cached in constructorRef.
            result = constructorRef.let { ctorRef ->
                ctorRef ?: (Secure::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it })
            }.newInstance(addedOn, countryCode, phoneNumber, twoStepEnabled, verified, verifyType,
                    mask, null) 
        }
        return result
    }

    /**
     * Null is refused rather than written as JSON null.
     */
    override fun toJson(writer: JsonWriter, secure: Secure?) {
        if (secure == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("added_on")
        stringAdapter.toJson(writer, secure.addedOn)
        writer.name("country_code")
        stringAdapter.toJson(writer, secure.countryCode)
        writer.name("phone_number")
        stringAdapter.toJson(writer, secure.phoneNumber)
        writer.name("two_step_enabled")
        booleanAdapter.toJson(writer, secure.twoStepEnabled)
        writer.name("verified")
        booleanAdapter.toJson(writer, secure.verified)
        writer.name("verify_type")
        stringAdapter.toJson(writer, secure.verifyType)
        writer.endObject()
    }

    override fun toString(): String {
        // 28 = 21 + 6 + 1, the length of "GeneratedJsonAdapter(Secure)".
        return (StringBuilder(28).append("GeneratedJsonAdapter(") .append("Secure") .append(')') )
                .toString()
    }
}
