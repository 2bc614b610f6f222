package com.zendavel.koimeeter.data.source.local.models

import model.CalleeData

/**
 * The final CalleeData argument is always an empty string, since History has no value for it.
 */
fun History.toCalleeData() = CalleeData(partner, partnerName, koiCode, deviceType,
    avatarGlobal, avatarCn, "")

/**
 * The contact is the history's partner: its device id, name and KoiCode.
 */
fun History.toContacts() = Contacts(koiCode = koiCode, deviceId = partner, deviceType = deviceType, displayName = partnerName,
    avatarGlobal = avatarGlobal, avatarCn = avatarCn)
