/*
 * Reads and writes Timezone as a JSON object holding three strings and two numbers, with one
 * string adapter and one double adapter shared across the fields. fromJson fills local variables
 * from recognized keys, ignores the rest, and tracks which keys it saw in a five-bit mask. That
 * mask decides whether to call the primary constructor or the reflective default-arguments one,
 * which is looked up once and kept in constructorRef. toJson writes all five keys in a fixed
 * order.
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
public class TimezoneJsonAdapter(moshi: Moshi) : JsonAdapter<Timezone>() {
  private val options: JsonReader.Options = JsonReader.Options.of("listName", "listValue", "offset",
      "tzName", "tzPath")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "listName")

  private val doubleAdapter: JsonAdapter<Double> =
      moshi.adapter(Double::class.javaPrimitiveType, emptySet(), "listValue")

  @Volatile
  private var constructorRef: Constructor<Timezone>? = null

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("Timezone").append(')')
  }

  override fun fromJson(reader: JsonReader): Timezone {
    var listName: String? = null
    var listValue: Double? = 0.0
    var offset: Double? = 0.0
    var tzName: String? = null
    var tzPath: String? = null
    // Bits 0 to 4 stand for listName, listValue, offset, tzName and tzPath, and each read clears
    // its own bit. With all five keys present the mask is 0xffffffe0 (-32). If only tzPath is
    // missing, the mask ends at 0xfffffff0, leaving bit 4 set, so tzPath takes its default empty
    // string.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null throws here because every Timezone property is non-null.
          listName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("listName",
              "listName", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          listValue = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("listValue",
              "listValue", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          offset = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("offset", "offset",
              reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          tzName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tzName", "tzName",
              reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          tzPath = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tzPath", "tzPath",
              reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return if (mask0 == 0xffffffe0.toInt()) {
      // All parameters were present in the JSON
      Timezone(
          listName = listName!!,
          listValue = listValue!!,
          offset = offset!!,
          tzName = tzName!!,
          tzPath = tzPath!!
      )
    } else {
      // The parameter list mirrors the five properties, followed by the mask and the marker.
      // Absent strings are passed as null and absent doubles as 0.0, and the set mask bits make
      // the constructor substitute the declared defaults instead.
      val localConstructor: Constructor<Timezone> = this.constructorRef ?:
          Timezone::class.java.getDeclaredConstructor(String::class.java, Double::class.javaPrimitiveType,
          Double::class.javaPrimitiveType, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      localConstructor.newInstance(listName, listValue, offset, tzName, tzPath, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value: Timezone?) {
    // Writing a null Timezone fails at once; callers who want null output must wrap this adapter
    // with nullSafe.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("listName")
    stringAdapter.toJson(writer, value.listName)
    writer.name("listValue")
    doubleAdapter.toJson(writer, value.listValue)
    writer.name("offset")
    doubleAdapter.toJson(writer, value.offset)
    writer.name("tzName")
    stringAdapter.toJson(writer, value.tzName)
    writer.name("tzPath")
    stringAdapter.toJson(writer, value.tzPath)
    writer.endObject()
  }
}
