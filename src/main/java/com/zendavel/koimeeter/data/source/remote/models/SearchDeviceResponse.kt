/*
 * Moshi model holding a numeric code, a message and a list of SearchDeviceResult entries, each
 * with a default value.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SearchDeviceResponse(
    @Json(name = "code") val code: Int = -1,
    @Json(name = "message") val message: String = "",
    @Json(name = "result") val result: List<SearchDeviceResult> = listOf()
)
