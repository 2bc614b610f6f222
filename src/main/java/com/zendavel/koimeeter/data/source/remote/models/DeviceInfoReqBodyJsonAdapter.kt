/*
 * Converts DeviceInfoReqBody to and from JSON with three optional keys, each of which may hold
 * null. fromJson records in a bitmask which keys appeared. It uses the primary constructor when
 * all three did and the cached default-arguments constructor otherwise. toJson writes all three
 * keys, and the nested info goes through UpdateDeviceInfo's own adapter.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DeviceInfoReqBodyJsonAdapter(moshi: Moshi) : JsonAdapter<DeviceInfoReqBody>() {
    /**
     * Filled on the first read that lacks a key and reused after that.
     */
    @Volatile
    private var constructorRef: Constructor<DeviceInfoReqBody>? = null

    /**
     * Indices 0 to 2 here map to the when branches in fromJson and to mask bits 0x1, 0x2 and 0x4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "access_control_mode", "device_name", "info")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(), "accessControlMode")
    private val nullableUpdateDeviceInfoAdapter: JsonAdapter<UpdateDeviceInfo?> =
        moshi.adapter(UpdateDeviceInfo::class.java, emptySet(), "info")

    override fun fromJson(reader: JsonReader): DeviceInfoReqBody? {
        return reader.run {
            // One bit per property; a cleared bit means the property was read.
            var mask = -1
            var accessControlMode: String? = null
            var deviceName: String? = null
            var info: UpdateDeviceInfo? = null
            beginObject()
            while (hasNext()) {
                when (selectName(options)) {
                    // Unlike the DeviceInfo adapter, this one accepts an explicit JSON null and
                    // still clears the bit. Every constructor default is also null, so a null key
                    // and an absent key give the same field value.
                    0 -> {
                        accessControlMode = nullableStringAdapter.fromJson(reader)
                        mask = mask and 0x1.inv()
                    }
                    1 -> {
                        deviceName = nullableStringAdapter.fromJson(reader)
                        mask = mask and 0x2.inv()
                    }
                    2 -> {
                        info = nullableUpdateDeviceInfoAdapter.fromJson(reader)
                        mask = mask and 0x4.inv()
                    }
                    -1 -> {
                        // Unknown name, skip it.
                        skipName()
                        skipValue()
                    }
                }
            }
            endObject()
            // -8 is ~0x7, which means all three keys were read. With only device_name present the
            // mask is -1 with 0x2 cleared, which is -3, so the defaults path runs.
            if (mask == -8) {
                DeviceInfoReqBody(
                    accessControlMode = accessControlMode,
                    deviceName = deviceName,
                    info = info
                )
            } else {
                // Missing properties take their defaults through the synthetic constructor.
                val localConstructor: Constructor<DeviceInfoReqBody> = constructorRef
                    ?: DeviceInfoReqBody::class.java.getDeclaredConstructor(
                        String::class.java, String::class.java, UpdateDeviceInfo::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { constructorRef = it }
                // Values come first, then the mask that picks which parameters take defaults, then
                // null for the marker.
                localConstructor.newInstance(accessControlMode, deviceName, info, mask, null)
            }
        }
    }

    override fun toJson(writer: JsonWriter, value: DeviceInfoReqBody?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.run {
            beginObject()
            // Null fields still get a name written; whether a null key/value pair appears in the
            // output depends on the writer's serializeNulls setting.
            name("access_control_mode")
            nullableStringAdapter.toJson(writer, value.accessControlMode)
            name("device_name")
            nullableStringAdapter.toJson(writer, value.deviceName)
            name("info")
            nullableUpdateDeviceInfoAdapter.toJson(writer, value.info)
            endObject()
        }
    }

    override fun toString(): String {
        return StringBuilder(39).let {
            it.append("GeneratedJsonAdapter(").append("DeviceInfoReqBody").append(')')
            it.toString()
        }
    }
}
