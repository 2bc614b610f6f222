/*
 * Defines the Room row for a contact, keyed by koiCode, and makes it Parcelable by hand.
 * writeToParcel writes the twelve column strings in declaration order, and
 * Creator.createFromParcel reads them back in that same order into the constructor. The body
 * property selected is neither a column nor part of the parcel, so an unparcelled copy always
 * starts unselected.
 */
package com.zendavel.koimeeter.data.source.local.models

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore

/**
 * Keyed by koiCode alone: one row per KoiCode.
 */
@Entity(tableName = "contacts", primaryKeys = ["koiCode"])
data class Contacts(
    @ColumnInfo(name = "koiCode")
    var koiCode: String,

    @ColumnInfo(name = "deviceId")
    var deviceId: String = "",

    @ColumnInfo(name = "deviceType")
    var deviceType: String = "",

    @ColumnInfo(name = "displayName")
    var displayName: String = "",

    @ColumnInfo(name = "nickName", defaultValue = "")
    var nickName: String = "",

    @ColumnInfo(name = "avatarGlobal", defaultValue = "")
    var avatarGlobal: String = "",

    @ColumnInfo(name = "avatarCn", defaultValue = "")
    var avatarCn: String = "",

    @ColumnInfo(name = "created_at", defaultValue = "")
    var createdAt: String = "",

    @ColumnInfo(name = "updated_at", defaultValue = "")
    var updatedAt: String = "",

    @ColumnInfo(name = "model_name", defaultValue = "")
    var modelName: String = "",

    @ColumnInfo(name = "token", defaultValue = "")
    var token: String = "",

    @ColumnInfo(name = "customizeName", defaultValue = "")
    var customizeName: String = "",

) : Parcelable {
    /**
     * Declared in the body, so it is left out of the data class equals, hashCode and copy, and
     * Room ignores it.
     */
    @Ignore
    var selected: Boolean = false

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order here must match the argument order in createFromParcel. A new column has to be
     * added at the same position in both places, or the fields read back will shift.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(koiCode)
        dest.writeString(deviceId)
        dest.writeString(deviceType)
        dest.writeString(displayName)
        dest.writeString(nickName)
        dest.writeString(avatarGlobal)
        dest.writeString(avatarCn)
        dest.writeString(createdAt)
        dest.writeString(updatedAt)
        dest.writeString(modelName)
        dest.writeString(token)
        dest.writeString(customizeName)
    }

    class Creator : Parcelable.Creator<Contacts> {
        override fun createFromParcel(parcel: Parcel): Contacts {
            // Positional arguments follow the constructor order. The !! cannot fail on parcels
            // written above, because every field is a non-null String.
            return Contacts(
                parcel.readString()!!,
                parcel.readString()!!,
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

        override fun newArray(size: Int): Array<Contacts?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Exposes CREATOR as a static Java field, which is where Android's Parcelable machinery
         * expects to find it.
         */
        @JvmField
        val CREATOR = Creator()
    }
}
