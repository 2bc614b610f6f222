/*
 * Resolves the Koin Scope for any ComponentCallbacks from the interfaces the receiver implements,
 * falling back to the global Koin root scope.
 */
package app.scope

import android.content.ComponentCallbacks
import app.scope2.ScopeProvider
import app.scope2.ScopedProvider
import org.koin.android.scope.AndroidScopeComponent
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.koin.core.scope.Scope

/**
 * Branch order matters: a receiver implementing several of these interfaces takes the first match.
 */
@Suppress("NOTHING_TO_INLINE")
@OptIn(KoinInternalApi::class)
inline fun ComponentCallbacks.rootScope(): Scope = when (this) {
    is AndroidScopeComponent -> scope
    is ScopedProvider -> config
    is ScopeProvider -> scope.scopeRegistry.rootScope
    else -> GlobalContext.get().scopeRegistry.rootScope
}
