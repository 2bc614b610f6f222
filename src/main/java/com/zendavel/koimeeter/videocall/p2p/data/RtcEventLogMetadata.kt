/*
 * Holds the metadata for one RTC event log, which can be turned into JSON through Moshi's
 * generated adapter and passed between Android components as a Parcelable. writeToParcel writes
 * every field in one fixed order, and Creator.createFromParcel reads them back in that same order.
 * logFilePath is left out of JSON but is still carried through the parcel.
 */
package com.zendavel.koimeeter.videocall.p2p.data

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With the generated adapter, any key missing from the JSON takes the default value given in the
 * constructor.
 */
@JsonClass(generateAdapter = true)
data class RtcEventLogMetadata(
    @Json(name = "reportId")    var reportId: String = "",
    @Json(name = "app")    var app: String = "",
    @Json(name = "version")    var version: String = "",
    @Json(name = "env")    var env: String = "",
    @Json(name = "device")    var device: String = "",
    @Json(name = "osVersion")    var osVersion: String = "",
    @Json(name = "rating")    var rating: Int = 0,
    @Json(name = "localID")    var localID: String = "",
    @Json(name = "remoteID")   var remoteID: String = "",
    @Json(name = "roomServer")   var roomServer: String = "",
    @Json(name = "rtcVersion")  var rtcVersion: String = "",
    @Json(name = "rtcLogTimeMillis")  var rtcLogTimeMillis:Long = 0,
    @Json(name = "localIP")  var localIP: List<String> = emptyList(),
    @Json(name = "remoteIP") var remoteIP: List<String> = emptyList(),
    @Json(name = "iceServers") var iceServers: List<String> = emptyList(),
    // logFilePath is transient so that it is left out of the JSON
    @Transient var logFilePath: String = ""
): Parcelable {
    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match the read order in createFromParcel exactly; otherwise values
     * land in the wrong fields.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.reportId)
        out.writeString(this.app)
        out.writeString(this.version)
        out.writeString(this.env)
        out.writeString(this.device)
        out.writeString(this.osVersion)
        out.writeInt(this.rating)
        out.writeString(this.localID)
        out.writeString(this.remoteID)
        out.writeString(this.roomServer)
        out.writeString(this.rtcVersion)
        out.writeLong(this.rtcLogTimeMillis)

        out.writeStringList(this.localIP)
        out.writeStringList(this.remoteIP)
        out.writeStringList(this.iceServers)
        // logFilePath is written here even though it is transient for JSON.
        out.writeString(this.logFilePath)
    }

    companion object {
        // must add @JvmField
        @JvmField
        val CREATOR: Parcelable.Creator<RtcEventLogMetadata> = Creator()
    }

    class Creator : Parcelable.Creator<RtcEventLogMetadata> {
        /**
         * The `!!` reads throw if a string or list came back null, which the non-null writes above
         * rule out on a round trip.
         */
        override fun createFromParcel(parcel: Parcel): RtcEventLogMetadata {
            return RtcEventLogMetadata(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),

                parcel.createStringArrayList()!!,
                parcel.createStringArrayList()!!,
                parcel.createStringArrayList()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<RtcEventLogMetadata?> {
            return arrayOfNulls(size)
        }

    }

}
