/*
 * Converts a phone JSON object with snake_case keys to and from Phone. fromJson reads each known
 * key through the shared string or boolean adapter, rejects JSON null, skips unknown keys and
 * clears one bit of a presence mask for each field it sees. The mask then picks how the object is
 * built: if all fields are present the plain constructor runs; otherwise Kotlin's default-argument
 * constructor is looked up once, cached in constructorRef and given the mask so it fills absent
 * fields with Phone's defaults. toJson writes all five keys in a fixed order.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PhoneJsonAdapter(moshi: Moshi) : JsonAdapter<Phone>() {
  /**
   * The key order here fixes the index selectName returns, so 0 is added_on and 4 is is_verified;
   * the when branches and mask bits in fromJson depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("added_on", "country_code",
      "number", "is_primary", "is_verified")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "addedOn")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "isPrimary")

  /**
   * Set on first use and reused afterwards; volatile so other threads see the stored value, and
   * threads that race may each look it up and store the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<Phone>? = null

  override fun fromJson(reader: JsonReader): Phone {
    var addedOn: String? = null
    var countryCode: String? = null
    var number: String? = null
    var isPrimary: Boolean? = false
    var isVerified: Boolean? = false
    // Every bit starts set, and reading field n clears bit n, so a bit still set at the end marks
    // a missing key; the booleans start as false only to fill their primitive constructor slots.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          addedOn = stringAdapter.fromJson(reader)
          if (addedOn == null) {
            throw Util.unexpectedNull("addedOn", "added_on", reader)
          }
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          countryCode = stringAdapter.fromJson(reader)
          if (countryCode == null) {
            throw Util.unexpectedNull("countryCode", "country_code", reader)
          }
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          number = stringAdapter.fromJson(reader)
          if (number == null) {
            throw Util.unexpectedNull("number", "number", reader)
          }
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          isPrimary = booleanAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("isPrimary", "is_primary", reader)
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          isVerified = booleanAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("isVerified", "is_verified", reader)
          mask = mask and 0xffffffef.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe0 is -1 with the low five bits cleared, so this holds only when all five keys were
    // read; if is_verified alone is absent, mask ends as 0xfffffff0 and the else path runs.
    if (mask == 0xffffffe0.toInt()) {
      return Phone(
          addedOn = addedOn!!,
          countryCode = countryCode!!,
          number = number!!,
          isPrimary = isPrimary!!,
          isVerified = isVerified!!
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      var localConstructor = this.constructorRef
      if (localConstructor == null) {
        localConstructor = Phone::class.java.getDeclaredConstructor(String::class.java,
            String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = localConstructor
      }
      return localConstructor.newInstance(addedOn, countryCode, number, isPrimary, isVerified,
          mask, null)
    }
  }

  override fun toJson(writer: JsonWriter, value: Phone?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("added_on")
    stringAdapter.toJson(writer, value.addedOn)
    writer.name("country_code")
    stringAdapter.toJson(writer, value.countryCode)
    writer.name("number")
    stringAdapter.toJson(writer, value.number)
    writer.name("is_primary")
    booleanAdapter.toJson(writer, value.isPrimary)
    writer.name("is_verified")
    booleanAdapter.toJson(writer, value.isVerified)
    writer.endObject()
  }

  override fun toString(): String {
    // The capacity of 27 is the exact length of the text: 21 for the prefix, 5 for the class name
    // and 1 for the closing parenthesis.
    val sb = StringBuilder(27)
    sb.append("GeneratedJsonAdapter(").append("Phone").append(')')
    return sb.toString()
  }
}
