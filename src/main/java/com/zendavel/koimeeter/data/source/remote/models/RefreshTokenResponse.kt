/*
 * Holds the fields of a token refresh reply; every property has a default, so a key missing from
 * the JSON becomes an empty string, an empty list or zero.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RefreshTokenResponse(
    @Json(name = "access_token")
    val accessToken: String = "",
    @Json(name = "refresh_token")
    val refreshToken: String = "",
    @Json(name = "scope")
    val scope: List<String> = emptyList(),
    @Json(name = "token_type")
    val tokenType: String = "",
    @Json(name = "expires_in")
    val expiresIn: Int = 0
)
