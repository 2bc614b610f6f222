/*
 * Picks the Koin instance for a component: its own when it is a ScopeProvider, otherwise the
 * global context.
 */
package app.scope

import android.content.ComponentCallbacks
import app.scope2.ScopeProvider
import org.koin.core.Koin
import org.koin.core.context.GlobalContext

@Suppress("NOTHING_TO_INLINE")
inline fun ComponentCallbacks.componentScope(): Koin =
    if (this is ScopeProvider) scope else GlobalContext.get()
