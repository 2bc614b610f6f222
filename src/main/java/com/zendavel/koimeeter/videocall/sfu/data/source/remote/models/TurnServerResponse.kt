/*
 * Holds TURN credentials and server URIs, and absent JSON keys fall back to empty strings or an
 * empty list.
 */
package com.zendavel.koimeeter.videocall.sfu.data.source.remote.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TurnServerResponse(
    @Json(name = "password") val password: String = "",
    @Json(name = "uris") val uris: List<String> = listOf(),
    @Json(name = "username") val username: String = "",
)
