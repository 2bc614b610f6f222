/*
 * Holds a response's code, message and DeviceUpdate result; each field has a default that the
 * adapter uses when its key is absent.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceUpdateResponse(
    @Json(name = "code")
    val code: Int = -1,
    @Json(name = "message")
    val message: String = "",
    @Json(name = "result")
    val result: DeviceUpdate = DeviceUpdate()
)
