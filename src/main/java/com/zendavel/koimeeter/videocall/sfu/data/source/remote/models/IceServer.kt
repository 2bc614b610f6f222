/*
 * Holds one ICE server entry, and every field has a default, so an absent key yields an empty
 * string, an empty list or a ttl of 0.
 */
package com.zendavel.koimeeter.videocall.sfu.data.source.remote.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IceServer(
    @Json(name = "username") val username: String = "",
    @Json(name = "password") val password: String = "",
    @Json(name = "uris") val uris: List<String> = listOf(),
    @Json(name = "ttl") val ttl: Int = 0,
)
