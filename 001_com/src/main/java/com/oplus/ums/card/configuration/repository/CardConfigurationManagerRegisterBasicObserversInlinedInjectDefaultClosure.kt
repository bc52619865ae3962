/*
 * Function object that returns the CardObserverRegistry for a KoinComponent. On each call it takes
 * the component's own scope if the component is a KoinScopeComponent, otherwise the root scope
 * from ScopeProvider, and fetches the registry there.
 */
package com.oplus.ums.card.configuration.repository

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.common.observer.CardObserverRegistry
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class CardConfigurationManagerRegisterBasicObserversInlinedInjectDefaultClosure(
    private val component: KoinComponent
) : () -> CardObserverRegistry {
    /**
     * Both this field and parameters stay null, so the lookup targets the default, unqualified
     * definition.
     */
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    override fun invoke(): CardObserverRegistry {
        val scope = if (component is KoinScopeComponent) component.scope else ScopeProvider.rootScopeOf(component)
        return scope.get<CardObserverRegistry>(qualifier, parameters)
    }
}
