/*
 * Participant display info: a code, a display name, and mic and camera flags that default to on.
 */
package com.zendavel.koimeeter.videocall.sfu.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JanusDisplay(
    val koicode: String = "",
    val displayName: String = "",
    val mic: Boolean = true,
    val camera: Boolean = true,
)
