/*
 * Resolves a CardConfigDataSource from Koin on each call, picking the component's own scope when
 * it implements KoinScopeComponent and otherwise the scope that ScopeProvider.rootScopeOf returns
 * for it.
 */
package com.oplus.ums.card.configuration.repository.local

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.configuration.extras.CardConfigDataSource
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class CardConfigRepositorySpecialInlinedInjectDefaultClosure12(private val component: KoinComponent) : Function0<CardConfigDataSource> {
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    override operator fun invoke(): CardConfigDataSource {
        val instance = when (component) {
            is KoinScopeComponent -> component.scope
            else -> ScopeProvider.rootScopeOf(component)
        }
// Koin's get throws when the chosen scope holds no matching unqualified definition.
return instance.get(CardConfigDataSource::class, qualifier, parameters)
    }
}
