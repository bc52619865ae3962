/*
 * Resolves a CardObserverRegistry from Koin each time it is called, using the component's scope if
 * it is a KoinScopeComponent and ScopeProvider.rootScopeOf otherwise.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.common.observer.CardObserverRegistry
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class SeedingCardProviderProxySpecialInlinedInjectDefaultClosure6(private val component: KoinComponent) :
    () -> CardObserverRegistry {
    /**
     * With no qualifier and no parameters, the request matches only the default
     * CardObserverRegistry binding.
     */
    private val qualifier: Qualifier? = null
    private val parameters: (() -> ParametersHolder)? = null
    /**
     * Nothing is stored between calls; every invoke repeats the scope choice and the lookup
     * against that scope.
     */
    override fun invoke(): CardObserverRegistry =
        (if (component is KoinScopeComponent) component.scope else ScopeProvider.rootScopeOf(
            component
        ))
            .get(CardObserverRegistry::class, qualifier, parameters)
}
