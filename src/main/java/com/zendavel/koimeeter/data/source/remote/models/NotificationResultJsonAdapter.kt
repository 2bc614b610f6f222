/*
 * Converts NotificationResult to and from JSON with the keys code, message and to_target_id. Every
 * property has a default, so fromJson clears one mask bit per key it reads. Only when all three
 * were read does it call the plain constructor; otherwise a cached synthetic constructor applies
 * defaults for the bits still set. Explicit JSON nulls throw, and toJson writes all three keys in
 * a fixed order.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class NotificationResultJsonAdapter(
  moshi: Moshi
) : JsonAdapter<NotificationResult>() {
  private val options: JsonReader.Options = JsonReader.Options.of("code", "message",
      "to_target_id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      kotlin.collections.emptySet(), "code")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      kotlin.collections.emptySet(), "message")

  @Volatile
  private var constructorRef: Constructor<NotificationResult>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("NotificationResult").append(')') }

  override fun fromJson(reader: JsonReader): NotificationResult {
    // code starts at 0 rather than null, so an unboxed int can still be passed to the synthetic
    // constructor when the key is absent. That value is ignored because its mask bit stays set.
    var code: Int? = 0
    var message: String? = null
    var toTargetId: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> { code = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
            reader)
          // Mask off missing field ID 0.
          mask0 = mask0 and -2}
        1 -> { message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
            "message", reader)
          // Mask off missing field ID 1.
          mask0 = mask0 and -3}
        2 -> { toTargetId = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("toTargetId", "to_target_id", reader)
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
    // Bits 0, 1 and 2 cleared from -1 give -8. For example, a body with only code leaves -2 and
    // falls through to the reflective path.
    if (mask0 == -8) {
      @Suppress("UNCHECKED_CAST")
      return NotificationResult(
          code = code as Int,
          message = message as String,
          toTargetId = toTargetId as String
      )
    }
    @Suppress("UNCHECKED_CAST")
    val constructorRef = this.constructorRef
        ?: (NotificationResult::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
        String::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it })
    // The mask goes in after the three values and before the marker, matching the parameter order
    // looked up above.
    return constructorRef.newInstance(
        code,
        message,
        toTargetId,
        mask0,
        /* DefaultConstructorMarker */ null)
  }

  override fun toJson(writer: JsonWriter, value_: NotificationResult?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    intAdapter.toJson(writer, value_.code)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.name("to_target_id")
    stringAdapter.toJson(writer, value_.toTargetId)
    writer.endObject()
  }
}
