/*
 * Holds one entry of a device-info result list and maps the snake_case JSON keys to properties
 * through @Json names. Every property has a default value, so an object that lacks any of these
 * keys still deserializes, and the missing properties take their empty or false values.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.zendavel.koimeeter.data.source.remote.WhenNullReturnEmpty
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter = true, Moshi's code generator produces this class's adapter at build time,
 * so reading it needs no runtime reflection over these properties.
 */
@JsonClass(generateAdapter = true)
data class DeviceInfoResult(
    @WhenNullReturnEmpty
    @Json(name = "access_code")
    val accessCode: Any = Any(),
    @Json(name = "access_control_mode")
    val accessControlMode: String = "",
    @Json(name = "avatars")
    val avatars: Avatars = Avatars(),
    @Json(name = "created_at")
    val createdAt: String = "",
    @Json(name = "device_code")
    val deviceCode: String = "",
    @Json(name = "device_id")
    val deviceId: String = "",
    @Json(name = "device_name")
    val deviceName: String = "",
    @Json(name = "has_avatar")
    val hasAvatar: Boolean = false,
    @Json(name = "info")
    val info: Info = Info(),
    @Json(name = "local_services")
    val localServices: List<Any> = listOf(),
    @Json(name = "local_users")
    val localUsers: List<Any> = listOf(),
    @Json(name = "model_info")
    val modelInfo: ModelInfo = ModelInfo(),
    @Json(name = "packages")
    val packages: List<Any> = listOf(),
    @Json(name = "permissions")
    val permissions: Permissions = Permissions(),
    @Json(name = "rebind_by_device_code")
    val rebindByDeviceCode: Boolean = false,
    @Json(name = "remote_access_supported")
    val remoteAccessSupported: Boolean = false,
    @Json(name = "starred")
    val starred: Boolean = false,
    @Json(name = "token")
    val token: String = "",
    @Json(name = "updated_at")
    val updatedAt: String = "",
    @Json(name = "user_id")
    val userId: String = ""
)
