/*
 * Holds seven boolean permission flags, each false unless set, that Moshi fills from snake_case
 * JSON keys through the generated adapter and that Android can move between components in a
 * Parcel. The Parcel form writes every flag as an int in declaration order, and CREATOR reads them
 * back in that same order to rebuild the object.
 */
package com.zendavel.koimeeter.data.source.remote.models

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Permissions(
    @Json(name = "basic_info")
    val basicInfo: Boolean = false,
    @Json(name = "private_local_service")
    val privateLocalService: Boolean = false,
    @Json(name = "private_package_service")
    val privatePackageService: Boolean = false,
    @Json(name = "protected_package_service")
    val protectedPackageService: Boolean = false,
    @Json(name = "public_local_service")
    val publicLocalService: Boolean = false,
    @Json(name = "public_package_service")
    val publicPackageService: Boolean = false,
    @Json(name = "remote_access")
    val remoteAccess: Boolean = false
) : Parcelable {
    /**
     * Returns 0 because the parcel holds only ints and no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes each flag as 1 for true or 0 for false; reordering these lines without also
     * reordering createFromParcel would swap flags on the receiving side.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (basicInfo) 1 else 0)
        out.writeInt(if (privateLocalService) 1 else 0)
        out.writeInt(if (privatePackageService) 1 else 0)
        out.writeInt(if (protectedPackageService) 1 else 0)
        out.writeInt(if (publicLocalService) 1 else 0)
        out.writeInt(if (publicPackageService) 1 else 0)
        out.writeInt(if (remoteAccess) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Permissions> = object : Parcelable.Creator<Permissions> {
            // Reads the ints in write order and treats any nonzero value as true, so a 1 written
            // for remoteAccess comes back as remoteAccess = true.
            override fun createFromParcel(`in`: Parcel): Permissions {
                return Permissions(
                    basicInfo = `in`.readInt() != 0,
                    privateLocalService = `in`.readInt() != 0,
                    privatePackageService = `in`.readInt() != 0,
                    protectedPackageService = `in`.readInt() != 0,
                    publicLocalService = `in`.readInt() != 0,
                    publicPackageService = `in`.readInt() != 0,
                    remoteAccess = `in`.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<Permissions?> {
                return arrayOfNulls(size)
            }
        }
    }
}
