/*
 * Holds an API error code and message for Moshi; throwable is transient and is kept out of JSON.
 */
package com.zendavel.koimeeter.data.source

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApiError(
    @Json(name = "code") var code: Int = -1,
    @Json(name = "message") var message: String = "",
    @Transient var throwable: Throwable? = null
) {

    companion object
}
