/*
 * Maps a JSON object with code and message keys to and from Response. fromJson reads each known
 * key, rejects JSON null, skips any other key and clears that key's bit in a two-bit presence
 * mask. The mask then chooses between the plain constructor and the cached default-argument
 * constructor. toJson always writes both keys.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ResponseJsonAdapter(moshi: Moshi) : JsonAdapter<Response>() {
  private val options: JsonReader.Options = JsonReader.Options.of("code", "message")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "code")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "message")

  /**
   * Looked up the first time an object arrives with a key missing, then reused.
   */
  @Volatile
  private var constructorRef: Constructor<Response>? = null

  override fun fromJson(reader: JsonReader): Response {
    // 0 only fills the primitive slot; if code is missing, the mask makes the constructor use the
    // default of -1 instead.
    var code: Int? = 0
    var message: String? = null
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          code = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code", reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          message = stringAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("message", "message", reader)
          mask = mask and 0xfffffffd.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"message":"ok"} clears only bit 1, leaving mask 0xfffffffd, so the else path
    // builds Response(code = -1, message = "ok").
    if (mask == 0xfffffffc.toInt()) {
      return Response(
          code = code!!,
          message = message!!
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      var localConstructor = this.constructorRef
      if (localConstructor == null) {
        localConstructor = Response::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
            String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = localConstructor
      }
      return localConstructor.newInstance(code, message, mask, null)
    }
  }

  override fun toJson(writer: JsonWriter, value: Response?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    intAdapter.toJson(writer, value.code)
    writer.name("message")
    stringAdapter.toJson(writer, value.message)
    writer.endObject()
  }

  override fun toString(): String {
    // 30 is the exact length of the text: 21 for the prefix, 8 for the class name and 1 for the
    // closing parenthesis.
    val sb = StringBuilder(30)
    sb.append("GeneratedJsonAdapter(").append("Response").append(')')
    return sb.toString()
  }
}
