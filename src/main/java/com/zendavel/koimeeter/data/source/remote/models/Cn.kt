/*
 * Holds three image strings read from the JSON keys icon, medium and small, each defaulting to an
 * empty string. It can also travel through an Android Parcel, which writes and reads the three
 * strings in one fixed order.
 */
package com.zendavel.koimeeter.data.source.remote.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Cn(
    @Json(name = "icon")
    val icon: String = "",
    @Json(name = "medium")
    val medium: String = "",
    @Json(name = "small")
    val small: String = ""
) : Parcelable {

    /**
     * The order here must match createFromParcel: icon, then medium, then small.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(icon)
        dest.writeString(medium)
        dest.writeString(small)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Cn> {
        /**
         * Reads the strings back in write order; a null string from the parcel throws at the !!
         * checks.
         */
        override fun createFromParcel(parcel: Parcel): Cn {
            return Cn(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Cn?> {
            return arrayOfNulls(size)
        }
    }
}
