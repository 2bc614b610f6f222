/*
 * Reads and writes JanusDisplay as a JSON object with the keys koicode, displayName, mic and
 * camera, where every field is non-null. fromJson rejects a null for any key and clears one mask
 * bit for each key read. When any key is missing, it calls the cached defaults constructor so the
 * missing fields get the class defaults rather than the placeholder locals. toJson writes all four
 * fields without conditions.
 */
package com.zendavel.koimeeter.videocall.sfu.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class JanusDisplayJsonAdapter(moshi: Moshi) : JsonAdapter<JanusDisplay>() {

  private val options: JsonReader.Options = JsonReader.Options.of("koicode", "displayName", "mic",
      "camera")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet<Annotation>(), "koicode")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet<Annotation>(), "mic")

  @Volatile
  private var constructorRef: Constructor<JanusDisplay>? = null

  override fun toString(): String = buildString(34) { append("GeneratedJsonAdapter(").append("JanusDisplay").append(')') }

  override fun fromJson(reader: JsonReader): JanusDisplay {
    var koicode: String? = null
    var displayName: String? = null
    // The value false is only a placeholder. When mic or camera is absent its mask bit stays set,
    // and the constructor uses the class default true instead.
    var mic: Boolean? = false
    var camera: Boolean? = false
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          koicode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("koicode",
              "koicode", reader)
          mask0 = mask0 and (0x1u.inv()).toInt()
        }

        1 -> {
          displayName = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("displayName", "displayName", reader)
          mask0 = mask0 and (0x2u.inv()).toInt()
        }

        2 -> {
          // A duplicate key overwrites the earlier value, and clearing a bit that is already
          // cleared changes nothing.
          mic = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mic", "mic", reader)
          mask0 = mask0 and (0x4u.inv()).toInt()
        }

        3 -> {
          camera = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("camera", "camera",
              reader)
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
    if (mask0 == 0xfffffff0.toInt()) {
      return JanusDisplay(
          koicode = koicode!!,
          displayName = displayName!!,
          mic = mic!!,
          camera = camera!!
      )
    } else {
      // For example, {"koicode":"a","displayName":"b"} leaves mask0 at 0xfffffffc, so bits 2 and 3
      // give mic and camera their default true.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          JanusDisplay::class.java.getDeclaredConstructor(String::class.java, String::class.java,
              Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      return localConstructor.newInstance(
          koicode,
          displayName,
          mic,
          camera,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: JanusDisplay?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("koicode")
    stringAdapter.toJson(writer, value_.koicode)
    writer.name("displayName")
    stringAdapter.toJson(writer, value_.displayName)
    writer.name("mic")
    booleanAdapter.toJson(writer, value_.mic)
    writer.name("camera")
    booleanAdapter.toJson(writer, value_.camera)
    writer.endObject()
  }
}
