/*
 * Decoded reply to a notification request: a required code, with message and result taking
 * defaults when absent.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotificationResponse(
  @Json(name = "code")
  val code: Int,
  @Json(name = "message")
  val message: String ="",
  @Json(name = "result")
  val result: List<Result> = emptyList()
)
