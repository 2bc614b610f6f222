/*
 * Adds a Koin Scope, exposed as config, to the Koin container that ScopeProvider already provides.
 */
package app.scope2

import org.koin.core.scope.Scope

interface ScopedProvider: ScopeProvider {
    val config: Scope

}
