/*
 * When invoked, this supplies a CardConfigParser from Koin for the wrapped component.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent

class CachedScannerSpecialInlinedInjectDefaultClosure3(
    private val component: KoinComponent,
) : () -> CardConfigParser {

    override fun invoke(): CardConfigParser {
        // This resolves from the component's own scope if it is scoped, and falls back to
        // ScopeProvider's root scope otherwise.
        val targetScope = (component as? KoinScopeComponent)?.scope ?: ScopeProvider.rootScopeOf(component)
        return targetScope.get()
    }
}
