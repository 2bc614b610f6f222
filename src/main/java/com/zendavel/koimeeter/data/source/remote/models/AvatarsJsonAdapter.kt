/*
 * Converts between JSON objects with "cn" and "global" keys and Avatars values, handing each value
 * to an adapter obtained from the Moshi instance at construction. fromJson reads keys in any order
 * and records which ones appeared in a bit mask. It then picks either the primary constructor or a
 * cached reflective constructor that fills in declared defaults for missing properties. toJson
 * always writes both keys, in a fixed order.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AvatarsJsonAdapter(moshi: Moshi) : JsonAdapter<Avatars>() {
  private val options: JsonReader.Options = JsonReader.Options.of("cn", "global")

  private val cnAdapter: JsonAdapter<Cn> = moshi.adapter(Cn::class.java, emptySet(), "cn")

  private val globalAdapter: JsonAdapter<Global> = moshi.adapter(Global::class.java, emptySet(), "global")

  @Volatile
  private var constructorRef: Constructor<Avatars>? = null

  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Avatars").append(')') }

  override fun fromJson(reader: JsonReader): Avatars {
    var cn: Cn? = null
    var global: Global? = null
    // Every bit starts set, and reading a property clears its bit (cn is bit 0, global is bit 1),
    // so any bit still set marks a property that should take its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for an unlisted key, whose name and
      // value are then skipped so unknown fields are ignored.
      when (reader.selectName(options)) {
        0 -> {
          cn = cnAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cn", "cn", reader)
          mask0 = mask0 and (1).inv()
        }
        1 -> {
          global = globalAdapter.fromJson(reader) ?: throw Util.unexpectedNull("global", "global",
              reader)
          mask0 = mask0 and (2).inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both properties were read, so the primary constructor can be used directly
    if (mask0 == -4) {
      return Avatars(
          cn = cn!!,
          global = global!!
      )
    }
    // Reached when a key was missing. For example, only "cn" gives mask0 = -2, which leaves bit 1
    // set so the constructor substitutes global's default. The lookup is cached, and concurrent
    // first calls at worst repeat it.
    val localConstructor: Constructor<Avatars> = this.constructorRef ?: Avatars::class.java.getDeclaredConstructor(Cn::class.java, Global::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
        cn,
        global,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: Avatars?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("cn")
    cnAdapter.toJson(writer, value_.cn)
    writer.name("global")
    globalAdapter.toJson(writer, value_.global)
    writer.endObject()
  }
}
