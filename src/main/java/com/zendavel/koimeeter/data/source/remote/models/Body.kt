/*
 * JSON model whose event, expire and nonce fields default to an empty string, zero and an empty
 * string when absent.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Body (
    @Json(name ="event") val event: String = "",
    @Json(name ="expire") val expire: Int = 0,
    @Json(name ="nonce") val nonce: String = ""
)
