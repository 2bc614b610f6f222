/*
 * Mutable device record whose four nullable strings map to snake_case JSON keys; each starts as
 * null, so any key may be absent or null.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateDeviceInfo(
    @Json(name = "app_version")
    var appVersion: String? = null,
    @Json(name = "device_type")
    var deviceType: String? = null,
    @Json(name = "display_name")
    var displayName: String? = null,
    @Json(name = "reg_id")
    var regId: String? = null
)
