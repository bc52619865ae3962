/*
 * Resolves a CardExecutorHolder through Koin on each call, from the component's own scope when it
 * is a KoinScopeComponent and otherwise from the scope ScopeProvider.rootScopeOf provides, with no
 * qualifier and no parameters.
 */
package com.oplus.ums.card.configuration.repository.local

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.common.thread.CardExecutorHolder
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class CardConfigRepositorySpecialInlinedInjectDefaultClosure3(private val component: KoinComponent) : Function0<CardExecutorHolder> {
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    /**
     * The holder is looked up at call time, not when this object is constructed.
     */
    override operator fun invoke(): CardExecutorHolder {
        val instance = when (component) {
            is KoinScopeComponent -> component.scope
            else -> ScopeProvider.rootScopeOf(component)
        }
return instance.get(CardExecutorHolder::class, qualifier, parameters)
    }
}
