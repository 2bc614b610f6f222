/*
 * Gives any object a string of its full class name and hash code, and a Koin TypeQualifier for its
 * runtime class.
 */
package app.scope2

import org.koin.core.qualifier.TypeQualifier
import org.koin.ext.getFullName

fun <T:Any> T.identityString() = "${this::class.getFullName()}@${hashCode()}"

fun <T:Any> T.toKClass(): TypeQualifier =
    TypeQualifier(this::class)
