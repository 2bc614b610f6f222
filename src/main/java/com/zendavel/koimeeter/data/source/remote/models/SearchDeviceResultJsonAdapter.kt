/*
 * Converts JSON objects with snake_case keys to and from SearchDeviceResult through Moshi.
 * fromJson reads each key once, hands its value to the matching delegate adapter and records in a
 * bitmask which of the nine properties arrived. Afterwards it calls the primary constructor when
 * all nine arrived, and otherwise a cached default-arguments constructor found by reflection.
 * toJson writes all nine properties back under the same keys. The delegates are built when the
 * adapter is constructed, and the reflective constructor is looked up the first time it is needed.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SearchDeviceResultJsonAdapter(moshi: Moshi) : JsonAdapter<SearchDeviceResult>() {
    /**
     * The order of this list fixes the index selectName returns. Branch n in fromJson and the bit
     * 1 shl n both depend on it, so reordering keys means renumbering both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("access_control_mode",
            "avatars", "device_code", "device_id", "device_name", "info", "permissions",
            "remote_access_supported", "token")

    /**
     * One adapter is shared by all five String properties; the name passed is only the first of
     * them.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "accessControlMode")

    private val avatarsAdapter: JsonAdapter<Avatars> = moshi.adapter(Avatars::class.java,
            emptySet(), "avatars")

    private val infoAdapter: JsonAdapter<Info> = moshi.adapter(Info::class.java, emptySet(),
            "info")

    private val permissionsAdapter: JsonAdapter<Permissions> =
            moshi.adapter(Permissions::class.java, emptySet(), "permissions")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "remoteAccessSupported")

    @Volatile
    private var constructorRef: Constructor<SearchDeviceResult>? = null

    override fun fromJson(reader: JsonReader): SearchDeviceResult {
        var result: SearchDeviceResult
        reader.beginObject()
        // Starts with all 32 bits set. Reading the key at options index n clears bit n, so a bit
        // still set marks an absent key whose Kotlin default should apply.
        var mask = -1
        var accessControlMode: String? = null
        var avatars: Avatars? = null
        var deviceCode: String? = null
        var deviceId: String? = null
        var deviceName: String? = null
        var info: Info? = null
        var permissions: Permissions? = null
        // Starts as false rather than null because the reflective path unboxes it into a primitive
        // boolean parameter. When bit 7 is still set, the constructor ignores this value.
        var remoteAccessSupported: Boolean? = false
        var token: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    accessControlMode = stringAdapter.fromJson(reader)
                    // An explicit JSON null is treated as an error that names both the property
                    // and the key, not as a missing value.
                    if (accessControlMode == null) {
                        throw Util.unexpectedNull("accessControlMode",
                                "access_control_mode", reader)
                    }
                    mask = mask and 1.inv()
                }
                1 -> {
                    avatars = avatarsAdapter.fromJson(reader)
                    if (avatars == null) {
                        throw Util.unexpectedNull("avatars", "avatars", reader)
                    }
                    mask = mask and 2.inv()
                }
                2 -> {
                    deviceCode = stringAdapter.fromJson(reader)
                    if (deviceCode == null) {
                        throw Util.unexpectedNull("deviceCode", "device_code", reader)
                    }
                    mask = mask and 4.inv()
                }
                3 -> {
                    deviceId = stringAdapter.fromJson(reader)
                    if (deviceId == null) {
                        throw Util.unexpectedNull("deviceId", "device_id", reader)
                    }
                    mask = mask and 8.inv()
                }
                4 -> {
                    deviceName = stringAdapter.fromJson(reader)
                    if (deviceName == null) {
                        throw Util.unexpectedNull("deviceName", "device_name", reader)
                    }
                    mask = mask and 16.inv()
                }
                5 -> {
                    info = infoAdapter.fromJson(reader)
                    if (info == null) {
                        throw Util.unexpectedNull("info", "info", reader)
                    }
                    mask = mask and 32.inv()
                }
                6 -> {
                    permissions = permissionsAdapter.fromJson(reader)
                    if (permissions == null) {
                        throw Util.unexpectedNull("permissions", "permissions", reader)
                    }
                    mask = mask and 64.inv()
                }
                7 -> {
                    remoteAccessSupported = booleanAdapter.fromJson(reader)
                    if (remoteAccessSupported == null) {
                        throw Util.unexpectedNull("remoteAccessSupported",
                                "remote_access_supported", reader)
                    }
                    mask = mask and 128.inv()
                }
                8 -> {
                    token = stringAdapter.fromJson(reader)
                    if (token == null) {
                        throw Util.unexpectedNull("token", "token", reader)
                    }
                    mask = mask and 256.inv()
                }
                -1 -> { // Unknown name, skip it.
                    // -1 means a key that is not in options. Both the name and its value, nested
                    // structures included, are consumed so the reader lands on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffe00 is -1 with its low nine bits cleared. It matches only when all nine keys were
        // read, so none of the !! casts can fail.
        if (mask == (0xfffffe00).toInt()) {
            result = SearchDeviceResult(accessControlMode!!, avatars!!, deviceCode!!, deviceId!!,
                    deviceName!!, info!!, permissions!!, remoteAccessSupported!!, token!!)
        } else {
            // Example: JSON lacking "token" leaves mask 0xffffff00 with bit 8 set, so token is
            // passed as null and the constructor uses its declared default. The trailing null
            // fills the marker parameter.
            result = constructorRef.let { ctorRef ->
                ctorRef ?: (SearchDeviceResult::class.java.getDeclaredConstructor(String::class.java, Avatars::class.java, String::class.java, String::class.java, String::class.java, Info::class.java, Permissions::class.java, Boolean::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it })
            }.newInstance(accessControlMode, avatars, deviceCode, deviceId, deviceName,
                    info, permissions, remoteAccessSupported, token, mask, null) 
        }
        return result
    }

    /**
     * Null is refused instead of being written as JSON null. Keys go out in options order through
     * the same delegates used for reading.
     */
    override fun toJson(writer: JsonWriter, value_: SearchDeviceResult?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("access_control_mode")
        stringAdapter.toJson(writer, value_.accessControlMode)
        writer.name("avatars")
        avatarsAdapter.toJson(writer, value_.avatars)
        writer.name("device_code")
        stringAdapter.toJson(writer, value_.deviceCode)
        writer.name("device_id")
        stringAdapter.toJson(writer, value_.deviceId)
        writer.name("device_name")
        stringAdapter.toJson(writer, value_.deviceName)
        writer.name("info")
        infoAdapter.toJson(writer, value_.info)
        writer.name("permissions")
        permissionsAdapter.toJson(writer, value_.permissions)
        writer.name("remote_access_supported")
        booleanAdapter.toJson(writer, value_.remoteAccessSupported)
        writer.name("token")
        stringAdapter.toJson(writer, value_.token)
        writer.endObject()
    }

    /**
     * 40 is the exact length of "GeneratedJsonAdapter(SearchDeviceResult)": 21 + 18 + 1
     * characters.
     */
    override fun toString(): String {
        return (StringBuilder(40).append("GeneratedJsonAdapter(") .append("SearchDeviceResult")
                .append(')') ).toString()
    }
}
