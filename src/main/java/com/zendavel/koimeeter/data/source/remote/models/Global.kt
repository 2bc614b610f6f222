/*
 * Holds three string properties that a Moshi-generated adapter fills from JSON and that Android
 * components pass to each other as a Parcelable. writeToParcel and the Parcel constructor must use
 * the same field order.
 */
package com.zendavel.koimeeter.data.source.remote.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Global(
    @Json(name = "icon")
    val icon: String = "",

    @Json(name = "medium")
    val medium: String = "",

    @Json(name = "small")
    val small: String = "",
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(icon)
        dest.writeString(medium)
        dest.writeString(small)
    }

    class Creator : Parcelable.Creator<Global> {

        override fun createFromParcel(parcel: Parcel): Global = Global(parcel)

        override fun newArray(size: Int): Array<Global?> = arrayOfNulls(size)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Global> = Creator()
    }

    /**
     * Reads the strings back in the order writeToParcel wrote them. Each !! throws if a slot holds
     * null, which does not happen here because all three properties are non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )
}
