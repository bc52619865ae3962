package com.oplus.ums.card.configuration.data

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.configuration.repository.cloud.CardSwitchApiService2
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent

/**
 * Resolves CardSwitchApiService2 from the component's own Koin scope if it has one, otherwise
 * from the root scope.
 */
class RestApiServiceSpecialInlinedInjectDefaultClosure4(private val component: KoinComponent) : () -> CardSwitchApiService2 {
    override operator fun invoke(): CardSwitchApiService2 =
        (if (component is KoinScopeComponent) component.scope else ScopeProvider.rootScopeOf(component))
            .get(CardSwitchApiService2::class, null, null)
}
