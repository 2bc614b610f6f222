package com.zendavel.koimeeter.data.source.remote.models

import callee.CalleeData
import com.zendavel.koimeeter.data.source.local.models.Contacts

/**
 * Takes the medium avatar from both the global and cn sets.
 */
fun SearchDeviceResult.toContacts() : Contacts {
    return Contacts(
        deviceCode = deviceCode,
        deviceId = deviceId,
        deviceType = info.deviceType,
        displayName = info.displayName,
        avatarGlobalUrl = avatars.global.medium,
        avatarCnUrl = avatars.cn.medium
    )
}

/**
 * The name comes from info.displayName, and the token is always empty.
 */
fun SearchDeviceResult.toCalleeData(): CalleeData {
    val calleeData = CalleeData(
        deviceId = deviceId,
        deviceName = info.displayName,
        deviceCode = deviceCode,
        deviceType = info.deviceType,
        avatarUriGlobal = avatars.global.medium,
        avatarUriCN = avatars.cn.medium,
        token = ""
    )
    return calleeData
}
