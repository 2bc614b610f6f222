/*
 * Notification request body: a required list of target ids, a nullable message and title, and data
 * that defaults to null.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotificationReqBody(
    @Json(name = "to_target_ids")
    var to: List<String>,

    @Json(name = "message")
    var message: String?,

    @Json(name = "title")
    var title: String?,

    @Json(name = "data")
    var data: String? = null,
)
