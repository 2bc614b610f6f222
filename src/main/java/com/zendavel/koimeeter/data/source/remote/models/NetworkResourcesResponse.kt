/*
 * Pairs a token with a list of NetworkResource entries; both may be null.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.Json

data class NetworkResourcesResponse(
    @Json(name = "token")
    val token: String?,

    @Json(name = "resources")
    val resources: List<NetworkResource>?
)
