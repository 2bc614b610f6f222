package app.main

import androidx.navigation.ui.AppBarConfiguration
import kotlin.jvm.internal.FunctionAdapter

/**
 * Wraps a Kotlin function so that it can be handed over where a
 * [AppBarConfiguration.OnNavigateUpListener] is expected.
 */
class ParticipantKey(private val viewModel: () -> Boolean) : AppBarConfiguration.OnNavigateUpListener, FunctionAdapter {

    override fun onNavigateUp(): Boolean = viewModel()

    override fun getFunctionDelegate(): Function<*> {
        return viewModel
    }

    /**
     * Two adapters are equal when they wrap the same function, and hashCode follows the delegate
     * so equal adapters hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is AppBarConfiguration.OnNavigateUpListener || other !is FunctionAdapter) return false

        return getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
