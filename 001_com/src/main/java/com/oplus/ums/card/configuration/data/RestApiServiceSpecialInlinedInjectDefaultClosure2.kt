package com.oplus.ums.card.configuration.data

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.middle.serverconfig.ServerConfigProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent

/**
 * Resolves ServerConfigProvider without a qualifier or parameters, from the component's own Koin
 * scope if it has one and otherwise from its root scope.
 */
class RestApiServiceSpecialInlinedInjectDefaultClosure2(private val component: KoinComponent) : () -> ServerConfigProvider {
    override operator fun invoke(): ServerConfigProvider =
        (if (component is KoinScopeComponent) component.scope else ScopeProvider.rootScopeOf(component))
            .get(ServerConfigProvider::class, null, null)
}
