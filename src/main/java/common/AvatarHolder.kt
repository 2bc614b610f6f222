package common

/**
 * The avatar slot of the contact and history rows, the enter-code screen and the user-info dialog:
 * their bindings only keep it, so one shared instance serves every row and screen.
 */
object AvatarHolder {
    val defaultHolder get() = this
    val defaultItem get() = this
    val clickHandler get() = this
}
