/*
 * Moshi model of a bind reply; code and message default to -1 and empty, while result is required.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceBindResponse(

    @Json(name = "code")
    val code: Int = -1,

    @Json(name = "message")
    val message: String = "",

    @Json(name = "result")
    val bindInfo: DeviceBindInfo
)
