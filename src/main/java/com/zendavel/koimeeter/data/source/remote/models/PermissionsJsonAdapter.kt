/*
 * Converts Permissions to and from JSON objects keyed by snake_case names, using one shared
 * Boolean adapter for every field. Reading records in a bitmask which keys appeared. When all
 * seven appear, it calls the primary constructor. Otherwise it calls Kotlin's synthetic
 * default-argument constructor, found by reflection once and then cached, so absent keys take
 * their declared defaults. Writing emits all seven keys in a fixed order.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

@Suppress("PropertyName")
class PermissionsJsonAdapter(moshi: Moshi) : JsonAdapter<Permissions>() {
  /**
   * The indexes 0 to 6 that selectName returns follow this order and must match the when branches
   * in fromJson; names not listed here give -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("basic_info", "private_local_service",
      "private_package_service", "protected_package_service", "public_local_service",
      "public_package_service", "remote_access")

  /**
   * One adapter serves all seven fields because each of them is a non-null Boolean.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "basicInfo")

  /**
   * Caches the reflective default-argument constructor; volatile makes a stored lookup visible to
   * other threads, and concurrent first calls may each look it up, with the last store kept.
   */
  @Volatile
  private var constructorRef: Constructor<Permissions>? = null

  override fun fromJson(reader: JsonReader): Permissions {
    var basicInfo: Boolean? = false
    var privateLocalService: Boolean? = false
    var privatePackageService: Boolean? = false
    var protectedPackageService: Boolean? = false
    var publicLocalService: Boolean? = false
    var publicPackageService: Boolean? = false
    var remoteAccess: Boolean? = false
    // Bit i starts set and is cleared when the key at option index i is read; a bit still set
    // tells the synthetic constructor to use that parameter's default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for any flag throws instead of falling back to the default.
          basicInfo = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("basicInfo",
              "basic_info", reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          privateLocalService = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "privateLocalService", "private_local_service", reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
          privatePackageService = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "privatePackageService", "private_package_service", reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          protectedPackageService = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "protectedPackageService", "protected_package_service", reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          publicLocalService = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "publicLocalService", "public_local_service", reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
          publicPackageService = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "publicPackageService", "public_package_service", reader)
          mask0 = mask0 and 0x00000020.inv()
        }
        6 -> {
          remoteAccess = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("remoteAccess",
              "remote_access", reader)
          mask0 = mask0 and 0x00000040.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffff80 is -1 with the low seven bits cleared, meaning every key appeared; reading only
    // basic_info, for example, leaves mask0 = 0xfffffffe, so the reflective path runs.
    if (mask0 == 0xffffff80.toInt()) {
      return Permissions(
          basicInfo = basicInfo!!,
          privateLocalService = privateLocalService!!,
          privatePackageService = privatePackageService!!,
          protectedPackageService = protectedPackageService!!,
          publicLocalService = publicLocalService!!,
          publicPackageService = publicPackageService!!,
          remoteAccess = remoteAccess!!
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      var constructor:Constructor<Permissions>? = constructorRef
      // The parameter types are the seven primitive booleans, the int mask and the marker type,
      // which together pick out the synthetic constructor rather than the primary one.
      if (constructor == null) {
        constructor =
            Permissions::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = constructor
      }
      // The false placeholders for absent fields are ignored because their mask bits are still
      // set; the trailing null fills the marker slot.
      return constructor!!.newInstance(basicInfo, privateLocalService, privatePackageService,
          protectedPackageService, publicLocalService, publicPackageService, remoteAccess, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: Permissions?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written even when its value equals the default, so the output always has seven
    // entries.
    writer.beginObject()
    writer.name("basic_info")
    booleanAdapter.toJson(writer, value_.basicInfo)
    writer.name("private_local_service")
    booleanAdapter.toJson(writer, value_.privateLocalService)
    writer.name("private_package_service")
    booleanAdapter.toJson(writer, value_.privatePackageService)
    writer.name("protected_package_service")
    booleanAdapter.toJson(writer, value_.protectedPackageService)
    writer.name("public_local_service")
    booleanAdapter.toJson(writer, value_.publicLocalService)
    writer.name("public_package_service")
    booleanAdapter.toJson(writer, value_.publicPackageService)
    writer.name("remote_access")
    booleanAdapter.toJson(writer, value_.remoteAccess)
    writer.endObject()
  }

  override fun toString(): String {
    // The capacity of 33 is the length of "GeneratedJsonAdapter(Permissions)": 21 + 11 + 1
    // characters.
    return buildString(33) {
      append("GeneratedJsonAdapter(").append("Permissions").append(')')
    }
  }
}
