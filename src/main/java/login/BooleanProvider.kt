/*
 * Adapts a Boolean-returning lambda into an up-navigation listener for `AppBarConfiguration`,
 * answering each `onNavigateUp` by invoking the lambda.
 */
package login

import androidx.navigation.ui.AppBarConfiguration
import kotlin.jvm.internal.FunctionAdapter

class BooleanProvider(private val provider: () -> Boolean) : AppBarConfiguration.OnNavigateUpListener, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> {
        return provider
    }

    override fun onNavigateUp(): Boolean {
        return provider()
    }

    /**
     * Two wrappers are equal when they hold the same lambda object, which keeps equality
     * consistent with `hashCode`.
     */
    override fun equals(other: Any?): Boolean {
        return other is AppBarConfiguration.OnNavigateUpListener && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
