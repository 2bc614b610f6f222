/*
 * Wraps an account reply as a code, a message and an Account result; code defaults to -1 when its
 * key is missing.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AccountInfoResponse(
    @Json(name="code")
    val code: Int = -1,
    @Json(name="message")
    val message: String = "",
    @Json(name="result")
    val result: Account = Account()
)
