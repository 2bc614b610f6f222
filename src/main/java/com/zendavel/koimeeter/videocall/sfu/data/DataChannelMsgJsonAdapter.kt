/*
 * Maps DataChannelMsg to and from a JSON object with the keys body, event, from and to. The nested
 * Body goes through whatever adapter Moshi resolves for it, and the recipients go through a
 * list-of-strings adapter. fromJson tracks which keys are present in a bit mask. If all four are
 * present it calls the primary constructor; otherwise it uses the cached reflective defaults
 * constructor, so absent keys take the class defaults. toJson writes the four keys in that order.
 */
package com.zendavel.koimeeter.videocall.sfu.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DataChannelMsgJsonAdapter(moshi: Moshi) : JsonAdapter<DataChannelMsg>() {

  private val options: JsonReader.Options = JsonReader.Options.of("body", "event", "from", "to")

  private val nullableBodyAdapter: JsonAdapter<Body?> = moshi.adapter(Body::class.java,
      emptySet<Annotation>(), "body")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet<Annotation>(), "event")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
      emptySet<Annotation>(), "to")

  @Volatile
  private var constructorRef: Constructor<DataChannelMsg>? = null

  override fun toString(): String = buildString(36) { append("GeneratedJsonAdapter(").append("DataChannelMsg").append(')') }

  override fun fromJson(reader: JsonReader): DataChannelMsg {
    var body: Body? = null
    // These nullable locals only mean "not yet read". If event is never read, the defaults
    // constructor substitutes the empty string, and an explicit JSON null throws through
    // Util.unexpectedNull.
    var event: String? = null
    var from: String? = null
    var to: List<String>? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          body = nullableBodyAdapter.fromJson(reader)
          mask0 = mask0 and (0x1u.inv()).toInt()
        }

        1 -> {
          event = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("event", "event",
              reader)
          mask0 = mask0 and (0x2u.inv()).toInt()
        }

        2 -> {
          from = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("from", "from",
              reader)
          mask0 = mask0 and (0x4u.inv()).toInt()
        }

        3 -> {
          to = nullableListOfStringAdapter.fromJson(reader)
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
    // All four bits cleared means event and from were both read, so the !! casts cannot fail here.
    if (mask0 == 0xfffffff0.toInt()) {
      return DataChannelMsg(
          body = body,
          event = event!!,
          from = from!!,
          to = to
      )
    } else {
      // For example, an object with only event and from leaves mask0 at 0xfffffff9, so body and to
      // fall back to null.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          DataChannelMsg::class.java.getDeclaredConstructor(Body::class.java, String::class.java,
              String::class.java, List::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          body,
          event,
          from,
          to,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: DataChannelMsg?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("body")
    // Whether a null body or to is written as null or dropped depends on the writer's
    // serializeNulls setting.
    nullableBodyAdapter.toJson(writer, value_.body)
    writer.name("event")
    stringAdapter.toJson(writer, value_.event)
    writer.name("from")
    stringAdapter.toJson(writer, value_.from)
    writer.name("to")
    nullableListOfStringAdapter.toJson(writer, value_.to)
    writer.endObject()
  }
}
