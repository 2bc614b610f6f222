/*
 * Request body with three optional, mutable fields mapped to snake_case JSON keys, each defaulting
 * to null.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceInfoReqBody(
    @Json(name = "access_control_mode") var accessControlMode: String? = null,
    @Json(name = "device_name") var deviceName: String? = null,
    @Json(name = "info") var info: UpdateDeviceInfo? = null
)
