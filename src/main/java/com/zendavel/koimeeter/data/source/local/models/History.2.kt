package com.zendavel.koimeeter.data.source.local.models

import call.CalleeData

/**
 * The final CalleeData argument is always an empty string, since History has no value for it.
 */
fun History.toCalleeData() = CalleeData(partner, partnerName, koiCode, deviceType,
    avatarGlobal, avatarCn, "")

/**
 * The contact's deviceId is taken from the history's koiCode.
 */
fun History.toContacts() = Contacts(deviceId = koiCode, partner = partner, deviceType = deviceType, partnerName = partnerName,
    avatarGlobal = avatarGlobal, avatarCn = avatarCn)
