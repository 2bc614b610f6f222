package login

import b1.d_2
import kotlin.jvm.internal.FunctionAdapter

class BooleanProvider(private val provider: () -> Boolean) : d_2.b_2, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> {
        return provider
    }

    override fun b(): Boolean {
        return provider()
    }

    /**
     * Equality and hash follow the wrapped lambda, so two wrappers of the same lambda compare
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is d_2.b_2 && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
