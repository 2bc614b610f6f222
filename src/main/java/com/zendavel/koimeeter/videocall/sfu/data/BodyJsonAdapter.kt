/*
 * Converts Body to and from a JSON object with the keys camera, mic, data and msg. fromJson reads
 * these keys in any order and records in a bit mask which ones appeared. If every key appeared, it
 * builds the Body with the primary constructor. Otherwise it uses a defaults constructor, found by
 * reflection and cached in constructorRef. toJson writes all four keys in a fixed order through
 * the two shared delegate adapters.
 */
package com.zendavel.koimeeter.videocall.sfu.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BodyJsonAdapter(moshi: Moshi) : JsonAdapter<Body>() {

  /**
   * The position of each name here is the branch number that selectName returns below, so this
   * order must match the when cases.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("camera", "mic", "data", "msg")

  /**
   * The boxed Boolean type lets a JSON null become a null field.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "camera")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet<Annotation>(), "data")

  @Volatile
  private var constructorRef: Constructor<Body>? = null

  override fun toString(): String = buildString(26) {
      append("GeneratedJsonAdapter(").append("Body").append(')') }

  override fun fromJson(reader: JsonReader): Body {
    var camera: Boolean? = null
    var mic: Boolean? = null
    var data: String? = null
    var msg: String? = null
    // All bits start set and each key read clears its bit, so a bit still set marks a parameter
    // that should take its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          camera = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (0x1u.inv()).toInt()
        }

        1 -> {
          mic = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (0x2u.inv()).toInt()
        }

        2 -> {
          data = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x4u.inv()).toInt()
        }

        3 -> {
          msg = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x8u.inv()).toInt()
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This is equal only when bits 0 to 3 are all cleared, meaning every key appeared at least
    // once.
    if (mask0 == 0xfffffff0.toInt()) {
      return Body(
          camera = camera,
          mic = mic,
          data = data,
          msg = msg
      )
    } else {
      // Kotlin's defaults constructor takes the mask and a marker, and each set bit makes its
      // parameter use the default. For example, after only camera and data are read the mask is
      // 0xfffffffa, so mic and msg fall back to their defaults.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          Body::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
              Boolean::class.javaObjectType, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      return localConstructor.newInstance(
          camera,
          mic,
          data,
          msg,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: Body?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("camera")
    nullableBooleanAdapter.toJson(writer, value_.camera)
    writer.name("mic")
    nullableBooleanAdapter.toJson(writer, value_.mic)
    writer.name("data")
    nullableStringAdapter.toJson(writer, value_.data)
    writer.name("msg")
    nullableStringAdapter.toJson(writer, value_.msg)
    writer.endObject()
  }
}
