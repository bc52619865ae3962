/*
 * Resolves a CardThreadHolder through Koin each time it is invoked, using the component's own
 * scope when it is a KoinScopeComponent and otherwise the scope ScopeProvider.rootScopeOf returns,
 * with no qualifier and no parameters.
 */
package com.oplus.ums.card.configuration.repository.local

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.common.thread.CardThreadHolder
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class CardConfigRepositorySpecialInlinedInjectDefaultClosure4(private val component: KoinComponent) : Function0<CardThreadHolder> {
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    override operator fun invoke(): CardThreadHolder {
        val instance = when (component) {
            is KoinScopeComponent -> component.scope
            else -> ScopeProvider.rootScopeOf(component)
        }
// Koin's get throws if the chosen scope has no CardThreadHolder definition.
return instance.get(CardThreadHolder::class, qualifier, parameters)
    }
}
