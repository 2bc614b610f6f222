/*
 * Holds a user account decoded by Moshi from snake_case JSON, with nested avatars, emails, phones,
 * security, social sign-in and timezone objects. Every property has a default, so the generated
 * adapter fills any key missing from the payload with an empty string, an empty list, false, 0 or
 * a default-built nested object.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.zendavel.koimeeter.data.source.remote.WhenNullReturnEmpty
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Timestamps such as created_at stay raw strings and are not parsed here. A missing key takes its
 * default, but Moshi codegen rejects an explicit JSON null for a non-null property; first_name,
 * last_name and password_warning_date also carry WhenNullReturnEmpty.
 */
@JsonClass(generateAdapter = true)
data class Account(
    @Json(name="avatars")
    val avatars: Avatars = Avatars(),
    @Json(name="contact_id")
    val contactId: String = "",
    @Json(name="country")
    val country: String = "",
    @Json(name="created_at")
    val createdAt: String = "",
    @Json(name="display_name")
    val displayName: String = "",
    @Json(name="emails")
    val emails: List<Email> = listOf(),
    @WhenNullReturnEmpty
    @Json(name="first_name")
    val firstName: String = "",
    @Json(name="gender")
    val gender: Int = 0,
    @Json(name="is_2step_auth")
    val is2stepAuth: Boolean = false,
    @Json(name="language")
    val language: String = "",
    @WhenNullReturnEmpty
    @Json(name="last_name")
    val lastName: String = "",
    @Json(name="password_updated_at")
    val passwordUpdatedAt: String = "",
    @WhenNullReturnEmpty
    @Json(name="password_warning_date")
    val passwordWarningDate: String = "",
    @Json(name="phones")
    val phones: List<Phone> = listOf(),
    @Json(name="portal_notify")
    val portalNotify: Boolean = false,
    @Json(name="secure")
    val secure: Secure = Secure(),
    @Json(name="social_signin")
    val socialSignin: SocialSignin = SocialSignin(),
    @Json(name="subscribed")
    val subscribed: Boolean = false,
    @Json(name="timezone")
    val timezone: Timezone = Timezone(),
    @Json(name="two_step_warning_at")
    val twoStepWarningAt: String = "",
    @Json(name="updated_at")
    val updatedAt: String = "",
    @Json(name="user_id")
    val userId: String = ""
)
