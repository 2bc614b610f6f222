/*
 * Converts a stored contact into CalleeData with its identity, device type, avatars and custom
 * name, dropping nickName, timestamps, model and token.
 */
@file:JvmName("ContactsKt")

package com.zendavel.koimeeter.data.source.local.models

import model.CalleeData

fun Contacts.toCalleeData(): CalleeData {
    return CalleeData(
        deviceId = this.deviceId,
        displayName = this.displayName,
        koiCode = this.koiCode,
        deviceType = this.deviceType,
        avatarGlobal = this.avatarGlobal,
        avatarCn = this.avatarCn,
        customizeName = this.customizeName
    )
}
