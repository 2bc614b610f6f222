/*
 * Reads and writes Data as a JSON object, passing the nested body to Moshi's adapter for Body and
 * the time to its Long adapter. fromJson marks each key it sees in a bitmask. When any key is
 * absent, it builds Data through the default-arguments constructor, so Data's own defaults fill
 * the gaps. toJson writes body, peer and time in that order.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Data>() {
  private val options: JsonReader.Options = JsonReader.Options.of("body", "peer", "time")

  private val bodyAdapter: JsonAdapter<Body> = moshi.adapter(Body::class.java, emptySet(),
      "body")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "peer")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
      emptySet(), "time")

  @Volatile
  private var constructorRef: Constructor<Data>? = null

  override fun toString(): String = buildString(26) {
      append("GeneratedJsonAdapter(").append("Data").append(')') }

  override fun fromJson(reader: JsonReader): Data {
    var body: Body? = null
    var peer: String? = null
    // time is a primitive, so it starts at 0L rather than null. If the key is absent, this value
    // is still passed, but its set mask bit makes the constructor use the declared default.
    var time: Long = 0L
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          body = bodyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("body", "body", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          peer = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("peer", "peer", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // A JSON null here throws rather than becoming 0.
          time = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time", "time", reader)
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
    // The mask is 0xfffffff8 only when every key was present. Example: JSON with only peer and
    // time leaves bit 0 set, so mask0 is 0xfffffff9 and body becomes a fresh Body().
    return if (mask0 == 0xfffffff8.toInt()) {
      Data(
        body = body!!,
        peer = peer!!,
        time = time
      )
    } else {
      // Reflection runs only while the cache is empty; the Long parameter uses the primitive type
      // to match the constructor's signature.
      val localConstructor = this.constructorRef ?:
          Data::class.java.getDeclaredConstructor(Body::class.java, String::class.java,
          Long::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      localConstructor.newInstance(body, peer, time, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: Data?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("body")
    bodyAdapter.toJson(writer, value_.body)
    writer.name("peer")
    stringAdapter.toJson(writer, value_.peer)
    writer.name("time")
    longAdapter.toJson(writer, value_.time)
    writer.endObject()
  }
}
