/*
 * Stands in for a Kotlin class reference when only the Java Class is available. Listing members
 * always throws. equals and hashCode use only the Java class, ignoring moduleName.
 */
package app.reflect

import kotlin.reflect.KCallable

class ModuleClassReference(private val jClass: Class<*>, private val moduleName: String) :
    ClassHolder {

    override val javaClass: Class<*> get() = jClass

    override val members: Collection<KCallable<*>> get() = throw KotlinReflectionNotSupportedError()

    override fun equals(other: Any?): Boolean =
        other is ModuleClassReference &&
                javaClass == other.javaClass

    override fun hashCode(): Int = javaClass.hashCode()

    override fun toString(): String = javaClass.toString() + " (Kotlin reflection is not available)"
}
