/*
 * Carries ten string properties that a Moshi-generated adapter reads from snake_case JSON keys,
 * each defaulting to an empty string when its key is absent. Android components pass it to each
 * other as a Parcelable, and writeToParcel and the Parcel constructor must keep the same ten-field
 * order.
 */
package com.zendavel.koimeeter.data.source.remote.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Info(
    @Json(name = "app_id")
    val appId: String = "",

    @Json(name = "app_version")
    val appVersion: String = "",

    @Json(name = "device_type")
    val deviceType: String = "",

    @Json(name = "display_name")
    val displayName: String = "",

    @Json(name = "firmware_type")
    val firmwareType: String = "",

    @Json(name = "firmware_version")
    val firmwareVersion: String = "",

    @Json(name = "locale")
    val locale: String = "",

    @Json(name = "model_name")
    val modelName: String = "",

    @Json(name = "reg_id")
    val regId: String = "",

    @Json(name = "reg_id_status")
    val regIdStatus: String = "",
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Writes the fields in constructor-parameter order. Adding, removing or reordering a field
     * here needs the same change in the Parcel constructor, or values land in the wrong
     * properties.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(appId)
        dest.writeString(appVersion)
        dest.writeString(deviceType)
        dest.writeString(displayName)
        dest.writeString(firmwareType)
        dest.writeString(firmwareVersion)
        dest.writeString(locale)
        dest.writeString(modelName)
        dest.writeString(regId)
        dest.writeString(regIdStatus)
    }

    class Creator : Parcelable.Creator<Info> {

        override fun createFromParcel(parcel: Parcel): Info = Info(parcel)

        override fun newArray(size: Int): Array<Info?> = arrayOfNulls(size)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Info> = Creator()
    }

    /**
     * Each !! throws NullPointerException if a slot holds a null string. Every slot is written
     * non-null, so the properties must stay non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )
}
