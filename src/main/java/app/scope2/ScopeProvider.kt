package app.scope2

import startup.Scope

/**
 * Exposes the Scope an implementer belongs to; nothing else is required.
 */
interface ScopeProvider {
    val scope: Scope
}
