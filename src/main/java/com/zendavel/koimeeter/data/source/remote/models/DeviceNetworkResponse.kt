/*
 * Holds a response's code, message and result, each mapped by @Json name and each allowed to be
 * null.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.Json

data class DeviceNetworkResponse(
  @Json(name = "code")
  val code: Int?,
  @Json(name = "message")
  val message: String?,
  @Json(name = "result")
  val result: NetworkResourcesResponse?
)
