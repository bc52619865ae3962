/*
 * When invoked, this resolves the CardObserverRegistry from Koin for the supplied component.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import com.oplus.ums.card.common.observer.CardObserverRegistry
import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent

class CachedScannerSubscribePackageChangeObservableInlinedInjectDefaultClosure(
    private val component: KoinComponent,
) : () -> CardObserverRegistry {

    override fun invoke(): CardObserverRegistry {
        // The lookup uses the component's own scope if it is a KoinScopeComponent, and otherwise
        // the root scope from ScopeProvider.
        val targetScope = (component as? KoinScopeComponent)?.scope ?: ScopeProvider.rootScopeOf(component)
        return targetScope.get()
    }
}
