/*
 * Holds account security details as JSON maps them. Each property is read from the snake_case key
 * in its @Json name and has a default of "" or false for when that key is absent.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Secure(
    @Json(name = "added_on")
    val addedOn: String = "",
    @Json(name = "country_code")
    val countryCode: String = "",
    @Json(name = "phone_number")
    val phoneNumber: String = "",
    @Json(name = "two_step_enabled")
    val twoStepEnabled: Boolean = false,
    @Json(name = "verified")
    val verified: Boolean = false,
    @Json(name = "verify_type")
    val verifyType: String = ""
)
