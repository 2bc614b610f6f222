/*
 * Maps Body to and from a JSON object with keys event, expire and nonce, using one String adapter
 * for both string fields plus an Int adapter. Every property has a default, so each key read
 * clears its own bit in mask0. fromJson uses the primary constructor only when all three keys were
 * present. Otherwise it uses a cached reflective constructor that applies defaults to the rest.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BodyJsonAdapter(moshi: Moshi) : JsonAdapter<Body>() {
  private val options: JsonReader.Options = JsonReader.Options.of("event", "expire", "nonce")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "event")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "expire")

  @Volatile
  private var constructorRef: Constructor<Body>? = null

  override fun toString(): String = buildString(26) {
      append("GeneratedJsonAdapter(").append("Body").append(')') }

  override fun fromJson(reader: JsonReader): Body {
    var event: String? = null
    // Starts at 0 rather than null because the reflective constructor takes a primitive int, which
    // cannot receive null; when expire is absent, its set mask bit makes the constructor use the
    // declared default anyway.
    var expire: Int? = 0
    var nonce: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for any of the three fields throws unexpectedNull instead of falling back
          // to the default.
          event = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("event", "event",
              reader)
          mask0 = mask0 and (1).inv()
        }
        1 -> {
          expire = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expire", "expire",
              reader)
          mask0 = mask0 and (2).inv()
        }
        2 -> {
          nonce = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nonce", "nonce",
              reader)
          mask0 = mask0 and (4).inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All three properties were read, so the primary constructor can be used directly
    if (mask0 == -8) {
      return Body(
          event = event!!,
          expire = expire!!,
          nonce = nonce!!
      )
    }
    // Example: if only event is present, mask0 = -1 and not 1 = -2, which leaves bits 1 and 2 set,
    // so expire becomes 0 and nonce the empty string.
    val localConstructor: Constructor<Body> = this.constructorRef ?: Body::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
        event,
        expire,
        nonce,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: Body?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("event")
    stringAdapter.toJson(writer, value_.event)
    writer.name("expire")
    intAdapter.toJson(writer, value_.expire)
    writer.name("nonce")
    stringAdapter.toJson(writer, value_.nonce)
    writer.endObject()
  }
}
