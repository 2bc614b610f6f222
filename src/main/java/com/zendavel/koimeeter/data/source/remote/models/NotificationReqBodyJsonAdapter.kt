/*
 * Converts NotificationReqBody to and from a JSON object with the keys to_target_ids, message,
 * title and data. fromJson reads the keys in any order into local variables and records in a bit
 * mask whether data was seen. It then builds the object through the plain constructor, or, when
 * data was absent, through a cached synthetic constructor that applies the default for data.
 * toJson writes the four keys in a fixed order using the same delegate adapters.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class NotificationReqBodyJsonAdapter(
  moshi: Moshi
) : JsonAdapter<NotificationReqBody>() {
  /**
   * selectName returns these indexes in this order: 0 for to_target_ids through 3 for data, and -1
   * for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("to_target_ids",
      "message", "title", "data")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
      emptySet(), "to")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "message")

  @Volatile
  private var constructorRef: Constructor<NotificationReqBody>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("NotificationReqBody").append(')') }

  override fun fromJson(reader: JsonReader): NotificationReqBody {
    var to: List<String>? = null
    var message: String? = null
    var title: String? = null
    var data: String? = null
    // Every bit starts set, and a set bit means that parameter was not read; clearing bit 3 (value
    // 8) marks data as present.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for to_target_ids fails here, while an absent key fails later as
          // a missing property.
          to = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("to",
              "to_target_ids", reader)}
        1 -> message = nullableStringAdapter.fromJson(reader)
        2 -> title = nullableStringAdapter.fromJson(reader)
        3 -> { data = nullableStringAdapter.fromJson(reader)
          // Mask off missing field ID 3.
          mask0 = mask0 and -9}
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -1 with bit 3 cleared is -9, so this branch runs only when data was read. That includes an
    // explicit JSON null, which then replaces the default.
    if (mask0 == -9) {
      @Suppress("UNCHECKED_CAST")
      return NotificationReqBody(
          to = to ?: throw Util.missingProperty("to", "to_target_ids", reader),
          message = message,
          title = title,
          data = data
      )
    }
    // When data is absent, the reflective constructor receives the mask so the default for data is
    // used; the constructor lookup happens once and is then cached.
    @Suppress("UNCHECKED_CAST")
    val constructorRef = this.constructorRef
        ?: (NotificationReqBody::class.java.getDeclaredConstructor(List::class.java, String::class.java,
        String::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it })
    return constructorRef.newInstance(
        to ?: throw Util.missingProperty("to", "to_target_ids", reader),
        message,
        title,
        data,
        mask0,
        /* DefaultConstructorMarker */ null)
  }

  override fun toJson(writer: JsonWriter, value_: NotificationReqBody?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("to_target_ids")
    listOfStringAdapter.toJson(writer, value_.to)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("data")
    nullableStringAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
