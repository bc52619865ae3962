/*
 * Resolves a CardSwitchingStrategyStore from Koin on each invocation, choosing the component's own
 * scope for a KoinScopeComponent and the scope from ScopeProvider.rootScopeOf for any other
 * component.
 */
package com.oplus.ums.card.configuration.repository.local

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.configuration.repository.CardSwitchingStrategyStore
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class CardConfigRepositorySpecialInlinedInjectDefaultClosure13(private val component: KoinComponent) : Function0<CardSwitchingStrategyStore> {
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    /**
     * No caching happens here; repeated calls return a shared or a fresh store according to the
     * Koin definition, not this class.
     */
    override operator fun invoke(): CardSwitchingStrategyStore {
        val instance = when (component) {
            is KoinScopeComponent -> component.scope
            else -> ScopeProvider.rootScopeOf(component)
        }
return instance.get(CardSwitchingStrategyStore::class, qualifier, parameters)
    }
}
