/*
 * Resolves the CardFacade from Koin. It prefers the component's own scope when the component is a
 * KoinScopeComponent and otherwise falls back to the root scope that ScopeProvider supplies.
 */
package com.oplus.garsatia.ums.cardservice.repository.request

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.garsatia.ums.cardservice.domain.CardFacade
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent

class CardServiceDisplayDataRepositorySpecialInlinedInjectDefaultClosure2(val component: KoinComponent) : () -> CardFacade {
    override operator fun invoke(): CardFacade {
        return ((component as? KoinScopeComponent)?.scope
            ?: ScopeProvider.rootScopeOf(component)).run {
            this.get(
                clazz = CardFacade::class
            )
        }
    }
}
