/*
 * Converts NotificationResponse to and from JSON with the keys code, message and result. fromJson
 * reads the keys in any order and throws on an explicit null for any field. It clears a mask bit
 * for message and for result when each is read, while code has no bit and must be present. If both
 * were read, the plain constructor is called; otherwise a cached synthetic constructor receives
 * the mask so the missing ones take their declared defaults. toJson writes all three keys in a
 * fixed order.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class NotificationResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<NotificationResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("code", "message",
      "result")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      kotlin.collections.emptySet(), "code")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      kotlin.collections.emptySet(), "message")

  private val listOfResultAdapter: JsonAdapter<List<Result>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Result::class.java),
      kotlin.collections.emptySet(), "result")

  @Volatile
  private var constructorRef: Constructor<NotificationResponse>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("NotificationResponse").append(')') }

  override fun fromJson(reader: JsonReader): NotificationResponse {
    var code: Int? = null
    var message: String? = null
    var result: List<Result>? = null
    // Bit 1 (value 2) stands for message and bit 2 (value 4) for result; a bit still set means
    // that field was absent.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          code = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
              reader)}
        1 -> { message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
            "message", reader)
          // Mask off missing field ID 1.
          mask0 = mask0 and -3}
        2 -> { result = listOfResultAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("result", "result", reader)
          // Mask off missing field ID 2.
          mask0 = mask0 and -5}
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -1 with bits 1 and 2 cleared is -7. For example, with only message read the mask is -3, so
    // this branch is skipped and result becomes an empty list.
    if (mask0 == -7) {
      @Suppress("UNCHECKED_CAST")
      return NotificationResponse(
          code = code ?: throw Util.missingProperty("code", "code", reader),
          message = message as String,
          result = result as List<Result>
      )
    }
    // The parameter list mirrors the constructor plus an int mask and a marker, which is how
    // Kotlin compiles a constructor with default arguments.
    @Suppress("UNCHECKED_CAST")
    val constructorRef = this.constructorRef
        ?: (NotificationResponse::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
        String::class.java, List::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it })
    // A missing code throws here; a null code has already thrown inside the loop.
    return constructorRef.newInstance(
        code ?: throw Util.missingProperty("code", "code", reader),
        message,
        result,
        mask0,
        /* DefaultConstructorMarker */ null)
  }

  override fun toJson(writer: JsonWriter, value_: NotificationResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    intAdapter.toJson(writer, value_.code)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.name("result")
    listOfResultAdapter.toJson(writer, value_.result)
    writer.endObject()
  }
}
