/*
 * Implementers expose a Koin container through the scope property.
 */
package app.scope2

import org.koin.core.Koin

interface ScopeProvider {
    val scope: Koin
}
