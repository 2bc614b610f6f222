/*
 * Kotlin type that also carries its Java reflection Type, possibly null.
 */
package app.reflect

import kotlin.reflect.KType
import java.lang.reflect.Type

public interface JavaTypeHolder : KType {
    val javaType: Type?
}
