/*
 * Describes a JSON object with a nested body, a peer string and a numeric time, all defaulted.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Data(
    @Json(name = "body")
    val body: Body = Body(),
    @Json(name = "peer")
    val peer: String = "",
    @Json(name = "time")
    val time: Long = 0
)
