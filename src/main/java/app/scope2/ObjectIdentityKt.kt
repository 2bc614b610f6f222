package app.scope2

import app.keys.TypeKey
import reflection.kotlinName

/**
 * Uses hashCode, not the identity hash, so equal objects print alike.
 */
fun <T:Any> T.identityString() = "${this::class.kotlinName}@${hashCode()}"

fun <T:Any> T.toKClass(): TypeKey =
    TypeKey(this::class)
