package app.main

import b1.d_2
import kotlin.jvm.internal.FunctionAdapter

/**
 * Wraps a Kotlin function so that it can be handed over where a [d_2.b_2] is expected.
 */
class ParticipantKey(private val viewModel: () -> Boolean) : d_2.b_2, FunctionAdapter {

    override fun b(): Boolean = viewModel()

    override fun getFunctionDelegate(): Function<*> {
        return viewModel
    }

    /**
     * Two adapters are equal when they wrap the same function, and hashCode follows the delegate
     * so equal adapters hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is d_2.b_2 || other !is FunctionAdapter) return false

        return getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
