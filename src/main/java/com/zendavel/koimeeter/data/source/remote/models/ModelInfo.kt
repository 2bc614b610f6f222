/*
 * JSON model with a single name string that defaults to empty when absent.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ModelInfo(
    @Json(name = "name")
    val name: String = ""
)
