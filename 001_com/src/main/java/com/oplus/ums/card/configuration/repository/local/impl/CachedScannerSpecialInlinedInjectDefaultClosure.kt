/*
 * When invoked, this lazily resolves a LocalAppCardDao from Koin on behalf of the given component.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import com.oplus.ums.card.configuration.data.LocalAppCardDao
import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent

class CachedScannerSpecialInlinedInjectDefaultClosure(
    private val component: KoinComponent,
) : () -> LocalAppCardDao {

    override fun invoke(): LocalAppCardDao {
        // A KoinScopeComponent resolves from its own scope, and any other component falls back to
        // ScopeProvider's root scope for it.
        val targetScope = (component as? KoinScopeComponent)?.scope ?: ScopeProvider.rootScopeOf(component)
        return targetScope.get()
    }
}
