/*
 * Holds one email address with string timestamps and primary and verified flags; every field has a
 * default, so any key may be absent from the JSON.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Email(
    @Json(name = "added_on")
    val addedOn: String = "",
    @Json(name = "email")
    val email: String = "",
    @Json(name = "is_primary")
    val isPrimary: Boolean = false,
    @Json(name = "is_verified")
    val isVerified: Boolean = false,
    @Json(name = "mail_sent_at")
    val mailSentAt: String = "",
    @Json(name = "updated_at")
    val updatedAt: String = ""
)
