package app.scope2

import root.RootScope

/**
 * Adds a RootScope, under the name config, to the exposed scope.
 */
interface ScopedProvider: ScopeProvider {
    val config: RootScope

}
