/*
 * Reads and writes ApiError JSON with Moshi, passing the code and message keys through delegate
 * adapters. fromJson records which keys appeared in a bit mask. When both keys are present, it
 * calls the constructor directly. Otherwise it uses the Kotlin defaults constructor, which it
 * looks up by reflection once and then caches. toJson always writes both fields.
 */
package com.zendavel.koimeeter.data.source

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ApiErrorJsonAdapter(moshi: Moshi) : JsonAdapter<ApiError>() {
  @Volatile
  private var constructorRef: Constructor<ApiError>? = null

  private val options: JsonReader.Options = JsonReader.Options.of("code", "message")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "code")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  override fun fromJson(reader: JsonReader): ApiError {
    var code: Int? = 0
    var message: String? = null
    // Every bit starts set; reading code clears bit 0 and reading message clears bit 1.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for either key throws instead of falling back to the default.
          code = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message", "message",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both keys present gives -1 with bits 0 and 1 cleared, which is 0xfffffffc; if only code is
    // present, the mask is 0xfffffffd.
    return if (mask0 == 0xfffffffc.toInt()) {
      // All parameters present; we can call the constructor directly
      ApiError(
        code = code as Int,
        message = message as String
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val defaultsConstructor: Constructor<ApiError> = this.constructorRef
          ?: ApiError::class.java.getDeclaredConstructor(Int::class.java, String::class.java,
              Throwable::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            this.constructorRef = it
          }
      // Set bits, including bit 2 for throwable, make the constructor use defaults for those
      // parameters. For example, a missing code becomes -1, not the placeholder 0. The final null
      // fills the marker slot.
      defaultsConstructor.newInstance(
          code,
          message,
          null,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: ApiError?) {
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
    val sb = StringBuilder(30)
    sb.append("GeneratedJsonAdapter").append("(").append("ApiError").append(")")
    return sb.toString()
  }
}
