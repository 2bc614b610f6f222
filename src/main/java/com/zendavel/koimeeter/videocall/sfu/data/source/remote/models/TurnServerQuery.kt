/*
 * Carries an access token and device id, serialized under the JSON keys access_token and
 * device_id.
 */
package com.zendavel.koimeeter.videocall.sfu.data.source.remote.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TurnServerQuery(
    @Json(name = "access_token") val accessToken: String,
    @Json(name = "device_id") val deviceId: String
)
