/*
 * Lazily resolves CardSwitchingDataSource from Koin, using the component's own scope when it is a
 * KoinScopeComponent and otherwise the root scope from ScopeProvider.
 */
package com.oplus.ums.card.configuration.data

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.configuration.repository.cloud.CardSwitchingDataSource
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent

class RestApiServiceSpecialInlinedInjectDefaultClosure5(private val component: KoinComponent) : () -> CardSwitchingDataSource {
    override operator fun invoke(): CardSwitchingDataSource =
        (if (component is KoinScopeComponent) component.scope else ScopeProvider.rootScopeOf(component))
            .get(CardSwitchingDataSource::class, null, null)
}
