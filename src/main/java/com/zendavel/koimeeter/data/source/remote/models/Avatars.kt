/*
 * Maps a JSON object with keys "cn" and "global" to a parcelable model that can be passed between
 * Android components.
 */
package com.zendavel.koimeeter.data.source.remote.models

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

/**
 * The generated Moshi adapter falls back to the constructor defaults when either key is absent.
 */
@JsonClass(generateAdapter = true)
@Parcelize
data class Avatars(
    @Json(name = "cn")
    val cn: Cn = Cn(),
    @Json(name = "global")
    val global: Global = Global()
) : Parcelable
