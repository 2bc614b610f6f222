/*
 * Holds a response's code, message and list of DeviceInfoResult entries; absent fields default to
 * -1, an empty string and an empty list.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceInfoResponse(
    @Json(name = "code") val code: Int = -1,
    @Json(name = "message") val message: String = "",
    @Json(name = "result") val result: List<DeviceInfoResult> = listOf()
)
