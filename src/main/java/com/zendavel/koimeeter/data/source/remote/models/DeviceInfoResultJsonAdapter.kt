/*
 * Converts between JSON objects and DeviceInfoResult using Moshi. fromJson walks the object key by
 * key, maps each key to an index through options, and hands the value to the adapter for that
 * property's type. It rejects an explicit JSON null for any property. Each property read clears
 * one bit of mask0, so at the end of the object the mask shows which of the twenty keys were seen.
 * With all keys seen the primary constructor is called; otherwise a reflective constructor that
 * also takes the mask is looked up once and cached in constructorRef. toJson writes all twenty
 * properties back under the same keys in a fixed order.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.zendavel.koimeeter.data.source.remote.WhenNullReturnEmpty
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Delegate adapters are looked up from the given Moshi instance once, when this adapter is built,
 * not on each read.
 */
class DeviceInfoResultJsonAdapter(moshi: Moshi) : JsonAdapter<DeviceInfoResult>() {
  @Volatile
  private var constructorRef: Constructor<DeviceInfoResult>? = null

  /**
   * Key order fixes the index selectName returns, and both the when branches and their mask bits
   * depend on it. For example, access_code is index 0 with bit 0x1, and user_id is index 19 with
   * bit 0x80000. Reordering or inserting a key without updating both shifts every later mapping.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("access_code",
      "access_control_mode", "avatars", "created_at", "device_code", "device_id", "device_name",
      "has_avatar", "info", "local_services", "local_users", "model_info", "packages",
      "permissions", "rebind_by_device_code", "remote_access_supported", "starred", "token",
      "updated_at", "user_id")

  /**
   * Adapter for access_code, looked up for Any with the WhenNullReturnEmpty qualifier; a null
   * result from it still makes fromJson throw.
   */
  private val anyAtWhenNullReturnEmptyAdapter: JsonAdapter<Any> =
      moshi.adapter(Any::class.java, setOf(WhenNullReturnEmpty()), "accessCode")

  /**
   * Shared by all seven string properties.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "accessControlMode")

  private val avatarsAdapter: JsonAdapter<Avatars> = moshi.adapter(Avatars::class.java, emptySet(),
      "avatars")

  /**
   * Shared by the four boolean properties.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "hasAvatar")

  private val infoAdapter: JsonAdapter<Info> = moshi.adapter(Info::class.java, emptySet(), "info")

  /**
   * One List<Any> adapter serves local_services, local_users and packages, so array elements of
   * any JSON type are accepted.
   */
  private val listOfAnyAdapter: JsonAdapter<List<Any>> = moshi.adapter(Types.newParameterizedType(
      List::class.java, Any::class.java), emptySet(), "localServices")

  private val modelInfoAdapter: JsonAdapter<ModelInfo> = moshi.adapter(ModelInfo::class.java,
      emptySet(), "modelInfo")

  private val permissionsAdapter: JsonAdapter<Permissions> =
      moshi.adapter(Permissions::class.java, emptySet(), "permissions")

  override fun fromJson(reader: JsonReader): DeviceInfoResult {
    var accessCode: Any? = null
    var accessControlMode: String? = null
    var avatars: Avatars? = null
    var createdAt: String? = null
    var deviceCode: String? = null
    var deviceId: String? = null
    var deviceName: String? = null
    // Boolean slots start as false rather than null because, on the reflective path, missing ones
    // are passed to primitive boolean parameters, which cannot take null. The set mask bit tells
    // the constructor to use the default instead of this placeholder.
    var hasAvatar: Boolean? = false
    var info: Info? = null
    var localServices: List<Any>? = null
    var localUsers: List<Any>? = null
    var modelInfo: ModelInfo? = null
    var packages: List<Any>? = null
    var permissions: Permissions? = null
    var rebindByDeviceCode: Boolean? = false
    var remoteAccessSupported: Boolean? = false
    var starred: Boolean? = false
    var token: String? = null
    var updatedAt: String? = null
    var userId: String? = null
    // All 32 bits start set. Bits 0 to 19 stand for the twenty keys and are cleared as keys are
    // read; bits 20 to 31 are never touched.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for any key not listed. A key that
      // appears twice is read twice and the later value wins; clearing its bit again changes
      // nothing.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its whole value, nested content included, are skipped, so the reader
          // lands on the next key.
          reader.skipValue()
        }

        0 -> {
          accessCode = anyAtWhenNullReturnEmptyAdapter.fromJson(reader)
          if (accessCode == null) {
            // An explicit null is rejected here. Util.unexpectedNull builds an exception naming
            // the Kotlin property and the JSON key, and it is given the reader so the message can
            // include the current path.
            throw Util.unexpectedNull("accessCode", "access_code", reader)
          }
          // Clears bit 0 to record that access_code was present. Every other branch does the same
          // with its own bit, doubling each time up to 0x80000 for user_id.
          mask0 = mask0 and 0x0000001.inv()
        }

        1 -> {
          accessControlMode = stringAdapter.fromJson(reader)
          if (accessControlMode == null) {
            throw Util.unexpectedNull("accessControlMode", "access_control_mode", reader)
          }
          mask0 = mask0 and 0x0000002.inv()
        }

        2 -> {
          avatars = avatarsAdapter.fromJson(reader)
          if (avatars == null) {
            throw Util.unexpectedNull("avatars", "avatars", reader)
          }
          mask0 = mask0 and 0x0000004.inv()
        }

        3 -> {
          createdAt = stringAdapter.fromJson(reader)
          if (createdAt == null) {
            throw Util.unexpectedNull("createdAt", "created_at", reader)
          }
          mask0 = mask0 and 0x0000008.inv()
        }

        4 -> {
          deviceCode = stringAdapter.fromJson(reader)
          if (deviceCode == null) {
            throw Util.unexpectedNull("deviceCode", "device_code", reader)
          }
          mask0 = mask0 and 0x0000010.inv()
        }

        5 -> {
          deviceId = stringAdapter.fromJson(reader)
          if (deviceId == null) {
            throw Util.unexpectedNull("deviceId", "device_id", reader)
          }
          mask0 = mask0 and 0x0000020.inv()
        }

        6 -> {
          deviceName = stringAdapter.fromJson(reader)
          if (deviceName == null) {
            throw Util.unexpectedNull("deviceName", "device_name", reader)
          }
          mask0 = mask0 and 0x0000040.inv()
        }

        7 -> {
          hasAvatar = booleanAdapter.fromJson(reader)
          if (hasAvatar == null) {
            throw Util.unexpectedNull("hasAvatar", "has_avatar", reader)
          }
          mask0 = mask0 and 0x0000080.inv()
        }

        8 -> {
          info = infoAdapter.fromJson(reader)
          if (info == null) {
            throw Util.unexpectedNull("info", "info", reader)
          }
          mask0 = mask0 and 0x0000100.inv()
        }

        9 -> {
          localServices = listOfAnyAdapter.fromJson(reader)
          if (localServices == null) {
            throw Util.unexpectedNull("localServices", "local_services", reader)
          }
          mask0 = mask0 and 0x0000200.inv()
        }

        10 -> {
          localUsers = listOfAnyAdapter.fromJson(reader)
          if (localUsers == null) {
            throw Util.unexpectedNull("localUsers", "local_users", reader)
          }
          mask0 = mask0 and 0x0000400.inv()
        }

        11 -> {
          modelInfo = modelInfoAdapter.fromJson(reader)
          if (modelInfo == null) {
            throw Util.unexpectedNull("modelInfo", "model_info", reader)
          }
          mask0 = mask0 and 0x0000800.inv()
        }

        12 -> {
          packages = listOfAnyAdapter.fromJson(reader)
          if (packages == null) {
            throw Util.unexpectedNull("packages", "packages", reader)
          }
          mask0 = mask0 and 0x0001000.inv()
        }

        13 -> {
          permissions = permissionsAdapter.fromJson(reader)
          if (permissions == null) {
            throw Util.unexpectedNull("permissions", "permissions", reader)
          }
          mask0 = mask0 and 0x0002000.inv()
        }

        14 -> {
          rebindByDeviceCode = booleanAdapter.fromJson(reader)
          if (rebindByDeviceCode == null) {
            throw Util.unexpectedNull("rebindByDeviceCode", "rebind_by_device_code", reader)
          }
          mask0 = mask0 and 0x0004000.inv()
        }

        15 -> {
          remoteAccessSupported = booleanAdapter.fromJson(reader)
          if (remoteAccessSupported == null) {
            throw Util.unexpectedNull("remoteAccessSupported", "remote_access_supported", reader)
          }
          mask0 = mask0 and 0x0008000.inv()
        }

        16 -> {
          starred = booleanAdapter.fromJson(reader)
          if (starred == null) {
            throw Util.unexpectedNull("starred", "starred", reader)
          }
          mask0 = mask0 and 0x0010000.inv()
        }

        17 -> {
          token = stringAdapter.fromJson(reader)
          if (token == null) {
            throw Util.unexpectedNull("token", "token", reader)
          }
          mask0 = mask0 and 0x0020000.inv()
        }

        18 -> {
          updatedAt = stringAdapter.fromJson(reader)
          if (updatedAt == null) {
            throw Util.unexpectedNull("updatedAt", "updated_at", reader)
          }
          mask0 = mask0 and 0x0040000.inv()
        }

        19 -> {
          userId = stringAdapter.fromJson(reader)
          if (userId == null) {
            throw Util.unexpectedNull("userId", "user_id", reader)
          }
          mask0 = mask0 and 0x0080000.inv()
        }
      }
    }
    reader.endObject()
    // With all twenty bits cleared, only the untouched upper bits remain: 0xFFF00000, which is
    // -1048576 as an Int. If starred was missing, bit 0x10000 stays set, mask0 is 0xFFF10000, and
    // the else branch runs. Each !! below holds because every branch either stored a non-null
    // value or threw.
    return if (mask0 == 0xfff00000.toInt()) {
      // All parameters present, we can use constructor directly
      @Suppress("UNCHECKED_CAST")
      DeviceInfoResult(
          accessCode = accessCode!!,
          accessControlMode = accessControlMode!!,
          avatars = avatars!!,
          createdAt = createdAt!!,
          deviceCode = deviceCode!!,
          deviceId = deviceId!!,
          deviceName = deviceName!!,
          hasAvatar = hasAvatar!!,
          info = info!!,
          localServices = localServices!!,
          localUsers = localUsers!!,
          modelInfo = modelInfo!!,
          packages = packages!!,
          permissions = permissions!!,
          rebindByDeviceCode = rebindByDeviceCode!!,
          remoteAccessSupported = remoteAccessSupported!!,
          starred = starred!!,
          token = token!!,
          updatedAt = updatedAt!!,
          userId = userId!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<DeviceInfoResult> = this.constructorRef ?:
          DeviceInfoResult::class.java.getDeclaredConstructor(Any::class.java, String::class.java,
              Avatars::class.java, String::class.java, String::class.java, String::class.java,
              String::class.java, Boolean::class.javaPrimitiveType, Info::class.java,
              List::class.java, List::class.java, ModelInfo::class.java, List::class.java,
              Permissions::class.java, Boolean::class.javaPrimitiveType,
              Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, String::class.java,
              String::class.java, String::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The looked-up signature must match exactly: the twenty property types in declared order,
      // an int mask and the marker class. Arguments follow the same order, then mask0, whose set
      // bits mark parameters the class fills from its own defaults, then null for the marker.
      // Absent non-boolean properties arrive as null placeholders.
      localConstructor.newInstance(
          accessCode, 
          accessControlMode, 
          avatars, 
          createdAt,
          deviceCode, 
          deviceId, 
          deviceName, 
          hasAvatar, 
          info, 
          localServices, 
          localUsers, 
          modelInfo, 
          packages,
          permissions, 
          rebindByDeviceCode, 
          remoteAccessSupported, 
          starred, 
          token, 
          updatedAt, 
          userId,
          mask0, 
          null
          )
    }
  }

  /**
   * Writes every property unconditionally, in the same order as options, using the same adapter
   * that reads it; no key is left out.
   */
  override fun toJson(writer: JsonWriter, value: DeviceInfoResult?) {
    if (value == null) {
      // A null value is refused before anything is written, so the writer is left untouched.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("access_code")
    anyAtWhenNullReturnEmptyAdapter.toJson(writer, value.accessCode)
    writer.name("access_control_mode")
    stringAdapter.toJson(writer, value.accessControlMode)
    writer.name("avatars")
    avatarsAdapter.toJson(writer, value.avatars)
    writer.name("created_at")
    stringAdapter.toJson(writer, value.createdAt)
    writer.name("device_code")
    stringAdapter.toJson(writer, value.deviceCode)
    writer.name("device_id")
    stringAdapter.toJson(writer, value.deviceId)
    writer.name("device_name")
    stringAdapter.toJson(writer, value.deviceName)
    writer.name("has_avatar")
    booleanAdapter.toJson(writer, value.hasAvatar)
    writer.name("info")
    infoAdapter.toJson(writer, value.info)
    writer.name("local_services")
    listOfAnyAdapter.toJson(writer, value.localServices)
    writer.name("local_users")
    listOfAnyAdapter.toJson(writer, value.localUsers)
    writer.name("model_info")
    modelInfoAdapter.toJson(writer, value.modelInfo)
    writer.name("packages")
    listOfAnyAdapter.toJson(writer, value.packages)
    writer.name("permissions")
    permissionsAdapter.toJson(writer, value.permissions)
    writer.name("rebind_by_device_code")
    booleanAdapter.toJson(writer, value.rebindByDeviceCode)
    writer.name("remote_access_supported")
    booleanAdapter.toJson(writer, value.remoteAccessSupported)
    writer.name("starred")
    booleanAdapter.toJson(writer, value.starred)
    writer.name("token")
    stringAdapter.toJson(writer, value.token)
    writer.name("updated_at")
    stringAdapter.toJson(writer, value.updatedAt)
    writer.name("user_id")
    stringAdapter.toJson(writer, value.userId)
    writer.endObject()
  }

  /**
   * The capacity 38 is exactly the length of the result: 21 characters for the prefix with its
   * opening parenthesis, 16 for the class name and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("DeviceInfoResult").append(')')
  }
}
