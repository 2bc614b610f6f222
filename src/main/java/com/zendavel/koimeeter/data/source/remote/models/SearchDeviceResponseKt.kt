/*
 * Maps a device search result onto a local Contacts record or a CalleeData call target. Ids, code
 * and info fields are copied, and only the medium avatar of each region is kept.
 */
package com.zendavel.koimeeter.data.source.remote.models

import model.CalleeData
import com.zendavel.koimeeter.data.source.local.models.Contacts

/**
 * deviceCode becomes koiCode; the token, permissions and access fields are not carried over.
 */
fun SearchDeviceResult.toContacts() : Contacts {
    return Contacts(
        koiCode = deviceCode,
        deviceId = deviceId,
        deviceType = info.deviceType,
        displayName = info.displayName,
        avatarGlobal = avatars.global.medium,
        avatarCn = avatars.cn.medium
    )
}

/**
 * The name comes from info.displayName, and the custom name is always empty.
 */
fun SearchDeviceResult.toCalleeData(): CalleeData {
    val calleeData = CalleeData(
        deviceId = deviceId,
        displayName = info.displayName,
        koiCode = deviceCode,
        deviceType = info.deviceType,
        avatarGlobal = avatars.global.medium,
        avatarCn = avatars.cn.medium,
        customizeName = ""
    )
    return calleeData
}
