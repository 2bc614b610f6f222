/*
 * Reads and writes BindDeviceReqBody as a JSON object keyed by snake_case names. One
 * nullable-String adapter serves both string fields, alongside a Boolean adapter and a DeviceInfo
 * adapter taken from the supplied Moshi. fromJson gathers fields in any order into locals, then
 * builds the object and throws when a required field is absent or explicitly null. Only
 * access_control_mode is tracked in the bit mask, because it is the one property with a default.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BindDeviceReqBodyJsonAdapter(moshi: Moshi) : JsonAdapter<BindDeviceReqBody>() {
  private val options: JsonReader.Options = JsonReader.Options.of("access_control_mode",
      "rebind_by_device_code", "device_code", "info")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "accessControlMode")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "rebindByDeviceCode")

  private val deviceInfoAdapter: JsonAdapter<DeviceInfo> = moshi.adapter(DeviceInfo::class.java,
      emptySet(), "info")

  @Volatile
  private var constructorRef: Constructor<BindDeviceReqBody>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("BindDeviceReqBody").append(')') }

  override fun fromJson(reader: JsonReader): BindDeviceReqBody {
    var accessControlMode: String? = null
    var rebindByDeviceCode: Boolean? = null
    var deviceCode: String? = null
    var info: DeviceInfo? = null
    // Only bit 0 is ever cleared, by access_control_mode, so mask0 ends as -2 when that key
    // appeared and stays -1 otherwise.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null is accepted here and still clears the bit, so the result keeps
          // null rather than taking the default.
          accessControlMode = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1).inv()
        }
        // A JSON null throws unexpectedNull at once, while an absent key is caught only after the
        // loop, by missingProperty.
        1 -> rebindByDeviceCode = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("rebindByDeviceCode", "rebind_by_device_code", reader)
        // No mask bit is kept because deviceCode has no default; an absent key simply leaves it
        // null.
        2 -> deviceCode = nullableStringAdapter.fromJson(reader)
        3 -> info = deviceInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("info",
            "info", reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The only defaulted property was read, so the primary constructor can be used directly
    if (mask0 == -2) {
      return BindDeviceReqBody(
          accessControlMode = accessControlMode,
          rebindByDeviceCode = rebindByDeviceCode ?: throw Util.missingProperty("rebindByDeviceCode",
              "rebind_by_device_code", reader),
          deviceCode = deviceCode,
          info = info ?: throw Util.missingProperty("info", "info", reader)
      )
    }
    // Used only when access_control_mode was absent: mask0 stays -1, and bit 0 tells the
    // constructor to apply the declared default. The required fields are still checked before the
    // call.
    val localConstructor: Constructor<BindDeviceReqBody> = this.constructorRef ?:
        BindDeviceReqBody::class.java.getDeclaredConstructor(String::class.java,
        Boolean::class.javaPrimitiveType, String::class.java, DeviceInfo::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
        it }
    return localConstructor.newInstance(
        accessControlMode,
        rebindByDeviceCode ?: throw Util.missingProperty("rebindByDeviceCode",
            "rebind_by_device_code", reader),
        deviceCode,
        info ?: throw Util.missingProperty("info", "info", reader),
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: BindDeviceReqBody?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All four names are written, including null values; whether a null actually appears in the
    // output depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("access_control_mode")
    nullableStringAdapter.toJson(writer, value_.accessControlMode)
    writer.name("rebind_by_device_code")
    booleanAdapter.toJson(writer, value_.rebindByDeviceCode)
    writer.name("device_code")
    nullableStringAdapter.toJson(writer, value_.deviceCode)
    writer.name("info")
    deviceInfoAdapter.toJson(writer, value_.info)
    writer.endObject()
  }
}
