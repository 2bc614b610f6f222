/*
 * Declaration container that also exposes its backing Java Class.
 */
package app.reflect

import kotlin.reflect.KDeclarationContainer

public interface ClassHolder : KDeclarationContainer {
    val javaClass: Class<*>
}
