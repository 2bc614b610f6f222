/*
 * Carries optional camera and mic flags and optional data and msg strings.
 */
package com.zendavel.koimeeter.videocall.sfu.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Body(
    var camera: Boolean? = null,
    var mic: Boolean? = null,
    val data: String? = null,
    val msg: String? = null
)
