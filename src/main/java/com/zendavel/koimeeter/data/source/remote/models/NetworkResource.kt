/*
 * Describes one network endpoint entry, read from the @Json key names. Every field is a nullable
 * string, port included, so each may hold null.
 */
package com.zendavel.koimeeter.data.source.remote.models

import com.squareup.moshi.Json

data class NetworkResource(
    @Json(name = "protocol")
    val protocol: String?,

    @Json(name = "type")
    val type: String?,

    @Json(name = "host")
    val host: String?,

    @Json(name = "ipv4")
    val ipv4: String?,

    @Json(name = "ipv6")
    val ipv6: String?,

    @Json(name = "port")
    val port: String?,

    @Json(name = "cloud_link_id")
    val cloudLinkId: String?,

    @Json(name = "error")
    val error: String?
)
