/*
 * Resolves a CardConfigCleaner from Koin each time it is invoked, taking the scope of a
 * KoinScopeComponent directly and otherwise the scope ScopeProvider.rootScopeOf supplies, with the
 * default qualifier and no parameters.
 */
package com.oplus.ums.card.configuration.repository.local

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class CardConfigRepositorySpecialInlinedInjectDefaultClosure14(private val component: KoinComponent) : Function0<CardConfigCleaner> {
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    override operator fun invoke(): CardConfigCleaner {
        val instance = when (component) {
            is KoinScopeComponent -> component.scope
            else -> ScopeProvider.rootScopeOf(component)
        }
return instance.get(CardConfigCleaner::class, qualifier, parameters)
    }
}
