/*
 * Timezone entry read from and written to JSON, each property tied to its same-named key and
 * defaulting to an empty string or 0.0.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Timezone(
    @Json(name = "listName")
    val listName: String = "",
    @Json(name = "listValue")
    val listValue: Double = 0.0,
    @Json(name = "offset")
    val offset: Double = 0.0,
    @Json(name = "tzName")
    val tzName: String = "",
    @Json(name = "tzPath")
    val tzPath: String = ""
)
