/*
 * Data-channel message holding an optional Body, event and sender strings, and optional
 * recipients.
 */
package com.zendavel.koimeeter.videocall.sfu.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DataChannelMsg(
    var body: Body? = null,
    var event: String = "",
    var from: String = "",
    val to: List<String>? = null
)
