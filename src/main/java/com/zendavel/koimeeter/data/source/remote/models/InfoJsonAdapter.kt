/*
 * Converts between JSON objects with ten snake_case string keys and Info instances, in both
 * directions. fromJson accepts the keys in any order through the options table and decodes each
 * value with one shared String adapter. It rejects explicit nulls, skips unknown keys, and clears
 * one mask bit for each known key it reads. When every key was seen it calls the Info constructor
 * directly; otherwise it looks up the mask-taking constructor by reflection, caches it in
 * constructorRef and invokes it. toJson writes all ten keys in one fixed order.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class InfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Info>() {

    /**
     * The index order here is what fromJson relies on: selectName returns 0 for app_id through 9
     * for reg_id_status, and index n clears mask bit n.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("app_id",
        "app_version", "device_type", "display_name", "firmware_type", "firmware_version",
        "locale", "model_name", "reg_id", "reg_id_status")

    /**
     * One String adapter decodes and encodes all ten values, and it is resolved once when this
     * adapter is built.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "appId")

    /**
     * Filled lazily on the first decode that lacks a key; Volatile makes the stored reference
     * visible to other threads, and callers that race at worst repeat the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<Info>? = null

    override fun fromJson(reader: JsonReader): Info {
        var appId: String? = null
        var appVersion: String? = null
        var deviceType: String? = null
        var displayName: String? = null
        var firmwareType: String? = null
        var firmwareVersion: String? = null
        var locale: String? = null
        var modelName: String? = null
        var regId: String? = null
        var regIdStatus: String? = null
        // All 32 bits start set and each known key clears its own bit, so a bit still set at the
        // end marks a key that was absent from the JSON.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Returns the index into options, or -1 when the name is not one of the ten keys.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed and ignored together with their values, including
                    // nested objects and arrays.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    appId = stringAdapter.fromJson(reader)
                    // A JSON null for a present key fails here with both the property name and the
                    // JSON name, so it never reaches Info; every branch below does the same.
                    if (appId == null) {
                        throw Util.unexpectedNull("appId", "app_id", reader)
                    }
                    // Clears bit 0; a repeated app_id key overwrites appId and leaves the mask
                    // unchanged.
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    appVersion = stringAdapter.fromJson(reader)
                    if (appVersion == null) {
                        throw Util.unexpectedNull("appVersion", "app_version", reader)
                    }
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    deviceType = stringAdapter.fromJson(reader)
                    if (deviceType == null) {
                        throw Util.unexpectedNull("deviceType", "device_type", reader)
                    }
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    displayName = stringAdapter.fromJson(reader)
                    if (displayName == null) {
                        throw Util.unexpectedNull("displayName", "display_name", reader)
                    }
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    firmwareType = stringAdapter.fromJson(reader)
                    if (firmwareType == null) {
                        throw Util.unexpectedNull("firmwareType", "firmware_type", reader)
                    }
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    firmwareVersion = stringAdapter.fromJson(reader)
                    if (firmwareVersion == null) {
                        throw Util.unexpectedNull("firmwareVersion", "firmware_version", reader)
                    }
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    locale = stringAdapter.fromJson(reader)
                    if (locale == null) {
                        throw Util.unexpectedNull("locale", "locale", reader)
                    }
                    mask = mask and 0xffffffbf.toInt()
                }
                7 -> {
                    modelName = stringAdapter.fromJson(reader)
                    if (modelName == null) {
                        throw Util.unexpectedNull("modelName", "model_name", reader)
                    }
                    mask = mask and 0xffffff7f.toInt()
                }
                8 -> {
                    regId = stringAdapter.fromJson(reader)
                    if (regId == null) {
                        throw Util.unexpectedNull("regId", "reg_id", reader)
                    }
                    mask = mask and 0xfffffeff.toInt()
                }
                9 -> {
                    regIdStatus = stringAdapter.fromJson(reader)
                    if (regIdStatus == null) {
                        throw Util.unexpectedNull("regIdStatus", "reg_id_status", reader)
                    }
                    mask = mask and 0xfffffdff.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffc00 means the low ten bits are all clear. For example, if locale is missing, bit
        // 6 (0x40) stays set, mask is 0xfffffc40, and the reflective path is taken.
        if (mask == 0xfffffc00.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return Info(
                appId!!,
                appVersion!!,
                deviceType!!,
                displayName!!,
                firmwareType!!,
                firmwareVersion!!,
                locale!!,
                modelName!!,
                regId!!,
                regIdStatus!!
            )
        } else {
            // Looks up the constructor that takes the ten Strings plus an int mask and a marker
            // argument; Kotlin fills each parameter whose mask bit is set from its declared
            // default.
            val localConstructor: Constructor<Info> = this.constructorRef ?:
            Info::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // Reflection fallback path - invoke the constructor
            return localConstructor.newInstance(appId, appVersion, deviceType, displayName,
                firmwareType, firmwareVersion, locale, modelName, regId,
                regIdStatus, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: Info?) {
        // Only non-null values can be written; wrap the adapter with nullSafe() to emit JSON null
        // for a null Info.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Keys are written in options order, and all ten are always present, so fromJson reads
        // this output back through the direct constructor path.
        writer.name("app_id")
        stringAdapter.toJson(writer, value.appId)
        writer.name("app_version")
        stringAdapter.toJson(writer, value.appVersion)
        writer.name("device_type")
        stringAdapter.toJson(writer, value.deviceType)
        writer.name("display_name")
        stringAdapter.toJson(writer, value.displayName)
        writer.name("firmware_type")
        stringAdapter.toJson(writer, value.firmwareType)
        writer.name("firmware_version")
        stringAdapter.toJson(writer, value.firmwareVersion)
        writer.name("locale")
        stringAdapter.toJson(writer, value.locale)
        writer.name("model_name")
        stringAdapter.toJson(writer, value.modelName)
        writer.name("reg_id")
        stringAdapter.toJson(writer, value.regId)
        writer.name("reg_id_status")
        stringAdapter.toJson(writer, value.regIdStatus)
        writer.endObject()
    }

    /**
     * The initial capacity of 26 equals the length of the returned text, so the builder does not
     * resize.
     */
    override fun toString(): String = buildString(26) {
        append("GeneratedJsonAdapter(").append("Info").append(')')
    }
}
