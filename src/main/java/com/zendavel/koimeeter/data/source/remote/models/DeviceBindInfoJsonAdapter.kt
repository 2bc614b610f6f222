/*
 * Converts DeviceBindInfo to and from JSON, mapping device_id, device_code and token onto
 * deviceId, deviceCode and deviceToken. One String adapter serves all three fields. fromJson
 * tracks which keys arrived in a bitmask. It uses the plain constructor when all three arrived and
 * a cached, reflectively found default-arguments constructor otherwise. toJson emits all three
 * keys, so an empty value is written, not omitted.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DeviceBindInfoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DeviceBindInfo>() {
  private val options: JsonReader.Options = JsonReader.Options.of("device_id", "device_code",
      "token")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "deviceId")

  @Volatile
  private var constructorRef: Constructor<DeviceBindInfo>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("DeviceBindInfo").append(')') }

  override fun fromJson(reader: JsonReader): DeviceBindInfo {
    var deviceId: String? = null
    var deviceCode: String? = null
    var deviceToken: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId",
              "device_id", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          deviceCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceCode",
              "device_code", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // The error names both the property deviceToken and the JSON key token, since the two
          // differ.
          deviceToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceToken",
              "token", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the whole value, even a nested object or array, keeps the reader positioned
          // on the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: JSON with only device_id and token leaves bit 1 set, so mask0 is 0xfffffffa and
    // deviceCode takes its empty default through the reflective path.
    return if (mask0 == 0xfffffff8.toInt()) {
      DeviceBindInfo(
        deviceId = deviceId!!,
        deviceCode = deviceCode!!,
        deviceToken = deviceToken!!
      )
    } else {
      val localConstructor = this.constructorRef ?:
          DeviceBindInfo::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      localConstructor.newInstance(deviceId, deviceCode, deviceToken, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: DeviceBindInfo?) {
    // A null value throws; writing JSON null needs the adapter wrapped with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("device_id")
    stringAdapter.toJson(writer, value_.deviceId)
    writer.name("device_code")
    stringAdapter.toJson(writer, value_.deviceCode)
    writer.name("token")
    stringAdapter.toJson(writer, value_.deviceToken)
    writer.endObject()
  }
}
