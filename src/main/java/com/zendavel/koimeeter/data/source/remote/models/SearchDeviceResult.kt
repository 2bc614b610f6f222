/*
 * Holds one device entry from a search response. Moshi matches the snake_case JSON keys to these
 * properties, and Parcelize lets instances travel in Android Parcels.
 */
package com.zendavel.koimeeter.data.source.remote.models

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

/**
 * Every property has a default, so a missing key yields an empty string, false or an empty nested
 * object instead of an error.
 */
@Parcelize
@JsonClass(generateAdapter = true)
data class SearchDeviceResult(
    @Json(name = "access_control_mode") val accessControlMode: String = "",
    @Json(name = "avatars") val avatars: Avatars = Avatars(),
    @Json(name = "device_code") val deviceCode: String = "",
    @Json(name = "device_id") val deviceId: String = "",
    @Json(name = "device_name") val deviceName: String = "",
    @Json(name = "info") val info: Info = Info(),
    @Json(name = "permissions") val permissions: Permissions = Permissions(),
    @Json(name = "remote_access_supported") val remoteAccessSupported: Boolean = false,
    @Json(name = "token") val token: String = ""
) : Parcelable
