/*
 * Resolves a CardConfigDao through Koin each time it is invoked: from the component's own scope
 * when the component is a KoinScopeComponent, otherwise from the scope ScopeProvider.rootScopeOf
 * returns for it, with no qualifier and no parameters.
 */
package com.oplus.ums.card.configuration.repository.local

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.configuration.data.CardConfigDao
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class CardConfigRepositorySpecialInlinedInjectDefaultClosure(private val component: KoinComponent) : Function0<CardConfigDao> {
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    override operator fun invoke(): CardConfigDao {
        val instance = when (component) {
            is KoinScopeComponent -> component.scope
            else -> ScopeProvider.rootScopeOf(component)
        }
return instance.get(CardConfigDao::class, qualifier, parameters)
    }
}
