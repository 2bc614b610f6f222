/*
 * Device binding values read from the JSON keys device_id, device_code and token, kept in mutable
 * properties that default to empty strings.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceBindInfo(
    @Json(name = "device_id")
    var deviceId: String = "",
    @Json(name = "device_code")
    var deviceCode: String = "",
    @Json(name = "token")
    var deviceToken: String = ""
)
