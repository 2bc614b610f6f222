/*
 * Converts UpdateDeviceInfo to and from a JSON object with the keys app_version, device_type,
 * display_name and reg_id, all handled by one nullable string adapter. fromJson records which keys
 * appeared in a four-bit mask. Unless all four appeared, it builds the object through the cached
 * default-arguments constructor. toJson emits every key in a fixed order.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION", "unused", "ClassName", "REDUNDANT_PROJECTION",
    "RedundantExplicitType", "LocalVariableName", "RedundantVisibilityModifier")
public class UpdateDeviceInfoJsonAdapter(moshi: Moshi) : JsonAdapter<UpdateDeviceInfo>() {
  private val options: JsonReader.Options = JsonReader.Options.of("app_version", "device_type",
      "display_name", "reg_id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "appVersion")

  @Volatile
  private var constructorRef: Constructor<UpdateDeviceInfo>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("UpdateDeviceInfo").append(')')
  }

  override fun fromJson(reader: JsonReader): UpdateDeviceInfo {
    var appVersion: String? = null
    var deviceType: String? = null
    var displayName: String? = null
    var regId: String? = null
    // Bits 0 to 3 track the four keys in the order of options. If only reg_id is sent, the mask
    // ends at 0xfffffff7: bits 0 to 2 stay set, so the first three properties take their null
    // defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // Unlike in the Timezone adapter, a JSON null is accepted and stored, and it still
          // clears the key's bit. If a key repeats, the later value wins.
          appVersion = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          deviceType = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          displayName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          regId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return if (mask0 == 0xfffffff0.toInt()) {
      // All parameters were present in the JSON
      UpdateDeviceInfo(
          appVersion = appVersion,
          deviceType = deviceType,
          displayName = displayName,
          regId = regId
      )
    } else {
      val localConstructor: Constructor<UpdateDeviceInfo> = this.constructorRef ?:
          UpdateDeviceInfo::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(appVersion, deviceType, displayName, regId, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value: UpdateDeviceInfo?) {
    // Only the whole value must be non-null. Null properties are still passed to the string
    // adapter, and whether their name/null pairs appear depends on the writer's serializeNulls
    // setting.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("app_version")
    nullableStringAdapter.toJson(writer, value.appVersion)
    writer.name("device_type")
    nullableStringAdapter.toJson(writer, value.deviceType)
    writer.name("display_name")
    nullableStringAdapter.toJson(writer, value.displayName)
    writer.name("reg_id")
    nullableStringAdapter.toJson(writer, value.regId)
    writer.endObject()
  }
}
