/*
 * Carries a numeric code and a message; code defaults to -1 and message to an empty string.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Response(
    @Json(name = "code")
    val code: Int = -1,
    @Json(name = "message")
    val message: String = ""
)
