/*
 * Reads and writes RefreshTokenResponse as a JSON object with snake_case keys. fromJson matches
 * each key by its index, reads the value through the string, list-of-string or int adapter, and
 * clears that field's bit in a mask; it skips unknown keys and fails with an exception naming the
 * property and the key when a value is JSON null. If every key was seen, the plain constructor
 * runs; otherwise the default-argument constructor, cached in constructorRef, takes the mask and
 * fills missing fields with their declared defaults.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RefreshTokenResponseJsonAdapter(moshi: Moshi) : JsonAdapter<RefreshTokenResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("access_token",
      "refresh_token", "scope", "token_type", "expires_in")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "accessToken")

  /**
   * Types.newParameterizedType keeps the String element type, so Moshi supplies an adapter for
   * List<String> rather than for a raw list.
   */
  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
          "scope")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "expiresIn")

  @Volatile
  private var constructorRef: Constructor<RefreshTokenResponse>? = null

  override fun fromJson(reader: JsonReader): RefreshTokenResponse {
    var accessToken: String? = null
    var refreshToken: String? = null
    var scope: List<String>? = null
    var tokenType: String? = null
    // expiresIn starts at 0 only to fill the primitive int slot; the strings and the list start
    // null and stay null when absent, and the default-argument constructor replaces them.
    var expiresIn: Int? = 0
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          accessToken = stringAdapter.fromJson(reader)
          if (accessToken == null) {
            throw Util.unexpectedNull("accessToken", "access_token", reader)
          }
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          refreshToken = stringAdapter.fromJson(reader)
          if (refreshToken == null) {
            throw Util.unexpectedNull("refreshToken", "refresh_token", reader)
          }
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          scope = listOfStringAdapter.fromJson(reader)
          if (scope == null) {
            throw Util.unexpectedNull("scope", "scope", reader)
          }
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          tokenType = stringAdapter.fromJson(reader)
          if (tokenType == null) {
            throw Util.unexpectedNull("tokenType", "token_type", reader)
          }
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          expiresIn = intAdapter.fromJson(reader)
          if (expiresIn == null) {
            throw Util.unexpectedNull("expiresIn", "expires_in", reader)
          }
          mask = mask and 0xffffffef.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: a reply without scope clears bits 0, 1, 3 and 4 but leaves bit 2 set, so mask is
    // 0xffffffe4 rather than 0xffffffe0, and scope becomes emptyList().
    if (mask == 0xffffffe0.toInt()) {
      return RefreshTokenResponse(
          accessToken = accessToken!!,
          refreshToken = refreshToken!!,
          scope = scope!!,
          tokenType = tokenType!!,
          expiresIn = expiresIn!!
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      var localConstructor = this.constructorRef
      if (localConstructor == null) {
        localConstructor = RefreshTokenResponse::class.java.getDeclaredConstructor(String::class.java,
            String::class.java, List::class.java, String::class.java, Int::class.java, Int::class.java,
            Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = localConstructor
      }
      // The trailing null fills the marker parameter that sets this constructor apart from the
      // ordinary one.
      return localConstructor.newInstance(accessToken, refreshToken, scope, tokenType, expiresIn,
          mask, null)
    }
  }

  override fun toJson(writer: JsonWriter, value: RefreshTokenResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All five keys are always written, default values included, in the same order as the options
    // table.
    writer.beginObject()
    writer.name("access_token")
    stringAdapter.toJson(writer, value.accessToken)
    writer.name("refresh_token")
    stringAdapter.toJson(writer, value.refreshToken)
    writer.name("scope")
    listOfStringAdapter.toJson(writer, value.scope)
    writer.name("token_type")
    stringAdapter.toJson(writer, value.tokenType)
    writer.name("expires_in")
    intAdapter.toJson(writer, value.expiresIn)
    writer.endObject()
  }

  override fun toString(): String {
    // 42 = 21 for the prefix, 20 for the class name and 1 for the closing parenthesis.
    val sb = StringBuilder(42)
    sb.append("GeneratedJsonAdapter(").append("RefreshTokenResponse").append(')')
    return sb.toString()
  }
}
