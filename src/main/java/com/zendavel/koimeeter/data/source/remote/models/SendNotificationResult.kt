/*
 * Holds the result part of a send-notification reply: error strings, a message id, per-target
 * NotificationResult entries and successful targets, each defaulting to empty.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SendNotificationResult(
    @Json(name = "errors")
    val errors: List<String> = emptyList(),
    @Json(name = "message_id")
    val messageId: String = "",
    @Json(name = "results")
    val results: List<NotificationResult> = emptyList(),
    @Json(name = "successful_targets")
    val successfulTargets: List<String> = emptyList()
)
