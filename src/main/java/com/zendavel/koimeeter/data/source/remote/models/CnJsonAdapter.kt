/*
 * Turns a JSON object into a Cn and back. fromJson accepts the keys in any order and records which
 * of the three it saw in a bitmask. When all three are present it calls the plain constructor;
 * otherwise it calls Kotlin's default-arguments constructor, looked up by reflection and cached,
 * so missing keys take Cn's defaults. toJson writes all three keys.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CnJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Cn>() {
  private val options: JsonReader.Options = JsonReader.Options.of("icon", "medium", "small")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "icon")

  @Volatile
  private var constructorRef: Constructor<Cn>? = null

  override fun toString(): String = buildString(24) {
      append("GeneratedJsonAdapter(").append("Cn").append(')') }

  override fun fromJson(reader: JsonReader): Cn {
    var icon: String? = null
    var medium: String? = null
    var small: String? = null
    // All bits start set, and each key found clears its own bit (bit 0 icon, bit 1 medium, bit 2
    // small), so a bit still set means "use the default".
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null throws instead of falling back to the default, and a repeated key
          // overwrites the earlier value.
          icon = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("icon", "icon",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          medium = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("medium", "medium",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          small = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("small", "small",
              reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The mask equals 0xfffffff8 only when bits 0 to 2 are all clear. Example: JSON with only icon
    // leaves mask0 at 0xfffffffe, with bits 1 and 2 set, so medium and small become empty strings.
    return if (mask0 == 0xfffffff8.toInt()) {
      Cn(
        icon = icon!!,
        medium = medium!!,
        small = small!!
      )
    } else {
      // The lookup result is stored in the volatile field so later calls reuse it; the trailing
      // null fills the constructor's marker parameter.
      val localConstructor = this.constructorRef ?:
          Cn::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      localConstructor.newInstance(icon, medium, small, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: Cn?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("icon")
    stringAdapter.toJson(writer, value_.icon)
    writer.name("medium")
    stringAdapter.toJson(writer, value_.medium)
    writer.name("small")
    stringAdapter.toJson(writer, value_.small)
    writer.endObject()
  }
}
