package app.reflect

import hb.f_2

public interface ClassHolder : f_2 {
    /**
     * As a member, this takes precedence over Kotlin's javaClass extension on implementers.
     */
    val javaClass: Class<*>
}
