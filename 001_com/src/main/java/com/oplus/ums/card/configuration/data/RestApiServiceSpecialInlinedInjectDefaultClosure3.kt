/*
 * Provides CardConfigDbStatusManager through Koin. A component that implements KoinScopeComponent
 * is resolved from its own scope, and any other component from the root scope given by
 * ScopeProvider.
 */
package com.oplus.ums.card.configuration.data

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.configuration.repository.local.impl.CardConfigDbStatusManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent

class RestApiServiceSpecialInlinedInjectDefaultClosure3(private val component: KoinComponent) : () -> CardConfigDbStatusManager {
    /**
     * The lookup runs again on every call, so nothing is cached here.
     */
    override operator fun invoke(): CardConfigDbStatusManager =
        (if (component is KoinScopeComponent) component.scope else ScopeProvider.rootScopeOf(component))
            .get(CardConfigDbStatusManager::class, null, null)
}
