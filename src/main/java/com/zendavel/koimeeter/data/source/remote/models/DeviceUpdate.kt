/*
 * Carries one update period under the JSON key updated_period, defaulting to -1 when the key is
 * absent.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceUpdate(
  @Json(name = "updated_period") var updatedPeriod: Int = -1
)
