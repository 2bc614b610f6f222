/*
 * Defines the Room row for a single call or meeting, keyed by session, together with hand-written
 * Parcelable support and conversions to CalleeData and Contacts. Unlike Contacts, selected is a
 * constructor parameter here, and it travels through the parcel as a trailing int. writeToParcel
 * and createFromParcel have to stay in the same field order: ten strings followed by that int.
 */
package com.zendavel.koimeeter.data.source.local.models

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import model.CalleeData

/**
 * One row per session.
 */
@Entity(
    tableName = "history",
    primaryKeys = ["session"]
)
data class History(
    @ColumnInfo(name = "session")
    var session: String = "",

    @ColumnInfo(name = "time")
    var time: String = "",

    @ColumnInfo(name = "partner")
    var partner: String = "",

    @ColumnInfo(name = "partnerName")
    var partnerName: String = "",

    @ColumnInfo(name = "koiCode")
    var koiCode: String = "",

    @ColumnInfo(name = "deviceType")
    var deviceType: String = "",

    @ColumnInfo(name = "action")
    var action: String = "",

    @ColumnInfo(name = "status")
    var status: String = "",

    @ColumnInfo(name = "avatarGlobal", defaultValue = "")
    var avatarGlobal: String = "",

    @ColumnInfo(name = "avatarCn", defaultValue = "")
    var avatarCn: String = "",

    @Ignore
    var selected: Boolean = false,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(session)
        dest.writeString(time)
        dest.writeString(partner)
        dest.writeString(partnerName)
        dest.writeString(koiCode)
        dest.writeString(deviceType)
        dest.writeString(action)
        dest.writeString(status)
        dest.writeString(avatarGlobal)
        dest.writeString(avatarCn)
        // Stored as 1 or 0 and read back with readInt() != 0, so a selected row stays selected
        // after unparcelling.
        dest.writeInt((if (selected) 1 else 0))
    }

    class Creator : Parcelable.Creator<History> {
        override fun createFromParcel(parcel: Parcel): History {
            // The arguments are positional and match the write order. The last one restores
            // selected from the trailing int.
            return History(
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
                parcel.readInt() != 0
            )
        }


        override fun newArray(size: Int): Array<History?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * String constants for the status field, which is a plain String column.
         */
        const val STATUS_ANSWERED = "answered"
        const val STATUS_MISSED = "missed"
        const val STATUS_REJECTED = "rejected"

        /**
         * Constants for the action field, covering calls and meetings in both directions.
         */
        const val ACTION_MAKE_CALL = "makeCall"
        const val ACTION_RECEIVE_CALL = "receiveCall"
        const val ACTION_MAKE_MEETING = "makeMeeting"
        const val ACTION_RECEIVE_MEETING = "receiveMeeting"

        @JvmField
        val CREATOR = Creator()
    }
}

/**
 * The arguments are positional, so they depend on CalleeData's parameter order. The partner
 * becomes the callee's first argument, and the custom name is always empty because History has no
 * such column.
 */
fun History.toCalleeData() = CalleeData(partner, partnerName, koiCode, deviceType,
    avatarGlobal, avatarCn, "")

/**
 * The contact is the history's partner: its device id, name and KoiCode.
 */
fun History.toContacts() = Contacts(koiCode = koiCode, deviceId = partner, deviceType = deviceType, displayName = partnerName,
    avatarGlobal = avatarGlobal, avatarCn = avatarCn)
