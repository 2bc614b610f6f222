/*
 * Converts DeviceInfo objects to and from a JSON object with thirteen snake_case keys, each
 * holding a string. fromJson matches keys against the options table and reads each value through
 * the one shared string adapter. It records which keys arrived in a bitmask. When every key
 * arrived it calls the primary constructor. Otherwise it passes the values and the mask to
 * DeviceInfo's default-arguments constructor, which it finds by reflection and caches in
 * constructorRef. toJson writes the same thirteen keys in the same order, so fromJson can read its
 * output back.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DeviceInfoJsonAdapter(moshi: Moshi) : JsonAdapter<DeviceInfo>() {
    @Volatile
    private var constructorRef: Constructor<DeviceInfo>? = null

    /**
     * Key order here fixes the index selectName returns, and the when branches in fromJson and
     * their mask bits depend on it (index n clears bit 1 shl n). Reordering or inserting a key
     * without renumbering those branches assigns values to the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "app_id", "app_version", "device_type", "display_name",
        "firmware_type", "firmware_version", "fw_serial_number", "hw_serial_number",
        "locale", "mac_address", "model_name", "public", "reg_id"
    )
    /**
     * One adapter serves all thirteen properties because each one is a String.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "appId"
    )
    /**
     * Reads one JSON object. An explicit JSON null for any known key throws through
     * Util.unexpectedNull, which names both the property and the key. An absent key is left to the
     * constructor default. A repeated key overwrites the earlier value and clears the same bit
     * again.
     */
    override fun fromJson(reader: JsonReader): DeviceInfo? {
        return reader.run {
            // One bit per property; a cleared bit means the property was read.
            var mask = -1
            // Locals start null, so the mask, not the value, decides which properties were
            // supplied.
            var appId: String? = null
            var appVersion: String? = null
            var deviceType: String? = null
            var displayName: String? = null
            var firmwareType: String? = null
            var firmwareVersion: String? = null
            var fwSerialNumber: String? = null
            var hwSerialNumber: String? = null
            var locale: String? = null
            var macAddress: String? = null
            var modelName: String? = null
            var public_: String? = null
            var regId: String? = null

            beginObject()
            while (hasNext()) {
                when (selectName(options)) {
                    0 -> {
                        appId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appId", "app_id", reader)
                        // Clears bit 0. Each branch with key index n clears 1 shl n; for example,
                        // locale at index 8 clears 0x100.
                        mask = mask and 0x1.inv()
                    }
                    1 -> {
                        appVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appVersion", "app_version", reader)
                        mask = mask and 0x2.inv()
                    }
                    2 -> {
                        deviceType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceType", "device_type", reader)
                        mask = mask and 0x4.inv()
                    }
                    3 -> {
                        displayName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("displayName", "display_name", reader)
                        mask = mask and 0x8.inv()
                    }
                    4 -> {
                        firmwareType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("firmwareType", "firmware_type", reader)
                        mask = mask and 0x10.inv()
                    }
                    5 -> {
                        firmwareVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("firmwareVersion", "firmware_version", reader)
                        mask = mask and 0x20.inv()
                    }
                    6 -> {
                        fwSerialNumber = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fwSerialNumber", "fw_serial_number", reader)
                        mask = mask and 0x40.inv()
                    }
                    7 -> {
                        hwSerialNumber = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hwSerialNumber", "hw_serial_number", reader)
                        mask = mask and 0x80.inv()
                    }
                    8 -> {
                        locale = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("locale", "locale", reader)
                        mask = mask and 0x100.inv()
                    }
                    9 -> {
                        macAddress = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("macAddress", "mac_address", reader)
                        mask = mask and 0x200.inv()
                    }
                    10 -> {
                        modelName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("modelName", "model_name", reader)
                        mask = mask and 0x400.inv()
                    }
                    11 -> {
                        public_ = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("public_", "public", reader)
                        mask = mask and 0x800.inv()
                    }
                    12 -> {
                        regId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("regId", "reg_id", reader)
                        mask = mask and 0x1000.inv()
                    }
                    -1 -> {
                        // Unknown name, skip it.
                        skipName()
                        skipValue()
                    }
                }
            }
            endObject()
            // -8192 is -1 with its low 13 bits cleared (~0x1FFF), which means every key was read.
            // The casts then succeed because each read rejected null. If only locale is missing,
            // bit 0x100 stays set, the mask is -7936, and the else branch runs.
            if (mask == -8192) {
                // Every property was present, so the primary constructor is enough.
                DeviceInfo(
                    appId = appId as String,
                    appVersion = appVersion as String,
                    deviceType = deviceType as String,
                    displayName = displayName as String,
                    firmwareType = firmwareType as String,
                    firmwareVersion = firmwareVersion as String,
                    fwSerialNumber = fwSerialNumber as String,
                    hwSerialNumber = hwSerialNumber as String,
                    locale = locale as String,
                    macAddress = macAddress as String,
                    modelName = modelName as String,
                    `public` = public_ as String,
                    regId = regId as String
                )
            } else {
                // Missing properties take their defaults through the synthetic constructor.
                val localConstructor: Constructor<DeviceInfo> = constructorRef
                    ?: DeviceInfo::class.java.getDeclaredConstructor(
                        String::class.java, String::class.java, String::class.java, String::class.java,
                        String::class.java, String::class.java, String::class.java, String::class.java,
                        String::class.java, String::class.java, String::class.java, String::class.java,
                        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { constructorRef = it }
                // Argument order must match the parameter list looked up above: first the thirteen
                // values, then the mask whose set bits pick defaults for the missing properties,
                // then null for the marker parameter.
                localConstructor.newInstance(
                    appId, appVersion, deviceType, displayName, firmwareType, firmwareVersion,
                    fwSerialNumber, hwSerialNumber, locale, macAddress, modelName, public_, regId,
                    mask, null
                )
            }
        }
    }

    /**
     * Rejects a null value outright, so a nullable field of this type needs this adapter wrapped
     * with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: DeviceInfo?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.run {
            // Key spelling must match the options table so that fromJson can read back what is
            // written here.
            beginObject()
            name("app_id")
            stringAdapter.toJson(writer, value.appId)
            name("app_version")
            stringAdapter.toJson(writer, value.appVersion)
            name("device_type")
            stringAdapter.toJson(writer, value.deviceType)
            name("display_name")
            stringAdapter.toJson(writer, value.displayName)
            name("firmware_type")
            stringAdapter.toJson(writer, value.firmwareType)
            name("firmware_version")
            stringAdapter.toJson(writer, value.firmwareVersion)
            name("fw_serial_number")
            stringAdapter.toJson(writer, value.fwSerialNumber)
            name("hw_serial_number")
            stringAdapter.toJson(writer, value.hwSerialNumber)
            name("locale")
            stringAdapter.toJson(writer, value.locale)
            name("mac_address")
            stringAdapter.toJson(writer, value.macAddress)
            name("model_name")
            stringAdapter.toJson(writer, value.modelName)
            name("public")
            stringAdapter.toJson(writer, value.`public`)
            name("reg_id")
            stringAdapter.toJson(writer, value.regId)
            endObject()
        }
    }

    /**
     * Fixed label for debugging output; 32 is only the builder's starting capacity.
     */
    override fun toString(): String {
        return StringBuilder(32).let {
            it.append("GeneratedJsonAdapter(").append("DeviceInfo").append(')')
            it.toString()
        }
    }
}
