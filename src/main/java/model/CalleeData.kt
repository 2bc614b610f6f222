package model

/**
 * Whom a call goes to, made from a contact, a history row or a search result.
 * [contactName] is the name the user gave the contact, empty when there is none.
 */
data class CalleeData(
    val deviceId: String,
    val displayName: String,
    val koiCode: String,
    val deviceType: String,
    val avatarGlobal: String,
    val avatarCn: String,
    val customizeName: String
) {
    val contactName: String get() = customizeName
    val avatarUrl: String get() = avatarGlobal
}
