package app.scope

import android.content.ComponentCallbacks
import app.global.GlobalContextHolder
import app.scope2.ScopeProvider
import startup.Scope

@Suppress("NOTHING_TO_INLINE")
inline fun ComponentCallbacks.componentScope(): Scope =
    if (this is ScopeProvider) scope else GlobalContextHolder.contextRef.get()
