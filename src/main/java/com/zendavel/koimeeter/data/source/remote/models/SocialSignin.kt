/*
 * Carries two flags, facebook and google, read from JSON and each false when absent.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SocialSignin(
    @Json(name = "facebook")
    val facebook: Boolean = false,
    @Json(name = "google")
    val google: Boolean = false
)
