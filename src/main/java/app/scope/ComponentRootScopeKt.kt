package app.scope

import android.content.ComponentCallbacks
import app.global.GlobalContextHolder
import app.root.RootScope
import app.scope2.ScopeProvider
import app.scope2.ScopedProvider
import session.ValueHolder

/**
 * The first matching type wins, and any other callbacks use the global context's root.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun ComponentCallbacks.rootScope(): RootScope = when (this) {
    is ValueHolder -> value
    is ScopedProvider -> config
    is ScopeProvider -> scope.registry.root
    else -> GlobalContextHolder.contextRef.get().registry.root
}
