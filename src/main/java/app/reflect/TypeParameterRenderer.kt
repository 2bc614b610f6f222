/*
 * Renders a type parameter as its name, prefixed with its declared variance.
 */
package app.reflect

import kotlin.reflect.KTypeParameter
import kotlin.reflect.KVariance

abstract class TypeParameterRenderer : KTypeParameter {
    companion object {
        fun render(typeParam: KTypeParameter): String {
            val sb: StringBuilder = StringBuilder()

            // INVARIANT adds nothing, so T renders as "T" while an out parameter renders as "out
            // T".
            when (typeParam.variance) {
                KVariance.IN -> sb.append("in ")
                KVariance.OUT -> sb.append("out ")
                else -> {}
            }

            sb.append(typeParam.name)

            return sb.toString()
        }
    }
}
