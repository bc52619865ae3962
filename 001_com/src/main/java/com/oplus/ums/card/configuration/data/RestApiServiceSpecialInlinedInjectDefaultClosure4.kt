package com.oplus.ums.card.configuration.data

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.configuration.repository.cloud.CardSwitchingApiService2
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent

/**
 * Resolves CardSwitchingApiService2 from the component's own Koin scope if it has one, otherwise
 * from the root scope.
 */
class RestApiServiceSpecialInlinedInjectDefaultClosure4(private val component: KoinComponent) : () -> CardSwitchingApiService2 {
    override operator fun invoke(): CardSwitchingApiService2 =
        (if (component is KoinScopeComponent) component.scope else ScopeProvider.rootScopeOf(component))
            .get(CardSwitchingApiService2::class, null, null)
}
