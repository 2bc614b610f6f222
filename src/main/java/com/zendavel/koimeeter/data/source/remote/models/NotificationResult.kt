/*
 * Per-target outcome of a notification: code, message and target id, each with a default when
 * absent.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotificationResult(
  @Json(name = "code")
  val code: Int = 0,
  @Json(name = "message")
  val message: String = "",
  @Json(name = "to_target_id")
  val toTargetId: String = ""
)
