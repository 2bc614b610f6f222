/*
 * Converts SocialSignin to and from a JSON object with two boolean keys, "facebook" and "google".
 * fromJson walks the object's keys, stores each known value, and records in a bit mask which keys
 * it saw. When both keys were seen it calls the plain constructor; otherwise it calls the Kotlin
 * default-arguments constructor, found by reflection and cached in constructorRef. toJson always
 * writes both keys in a fixed order.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION", "unused", "ClassName", "REDUNDANT_PROJECTION",
    "RedundantExplicitType", "LocalVariableName", "RedundantVisibilityModifier")
public class SocialSigninJsonAdapter(moshi: Moshi) : JsonAdapter<SocialSignin>() {
  private val options: JsonReader.Options = JsonReader.Options.of("facebook", "google")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "facebook")

  @Volatile
  private var constructorRef: Constructor<SocialSignin>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("SocialSignin").append(')')
  }

  override fun fromJson(reader: JsonReader): SocialSignin {
    var facebook: Boolean? = false
    var google: Boolean? = false
    // Starts with every bit set; reading facebook clears bit 0 and reading google clears bit 1. If
    // only google arrives, the mask ends at -3 (0xfffffffd), so bit 0 stays set and the
    // constructor uses facebook's default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for any other key; that key is
      // skipped along with its value.
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null throws an exception here rather than being stored, because both properties
          // are non-null booleans.
          facebook = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("facebook",
              "facebook", reader)
          mask0 = mask0 and -2
        }
        1 -> {
          google = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("google", "google",
              reader)
          mask0 = mask0 and -3
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return if (mask0 == 0xfffffffc.toInt()) {
      // All parameters were present in the JSON
      SocialSignin(facebook!!, google!!)
    } else {
      // Concurrent first calls may each look the constructor up, but every lookup yields the same
      // constructor, so whichever write lands last does no harm.
      val localConstructor: Constructor<SocialSignin> = this.constructorRef ?:
          SocialSignin::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(facebook, google, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value: SocialSignin?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("facebook")
    booleanAdapter.toJson(writer, value.facebook)
    writer.name("google")
    booleanAdapter.toJson(writer, value.google)
    writer.endObject()
  }
}
