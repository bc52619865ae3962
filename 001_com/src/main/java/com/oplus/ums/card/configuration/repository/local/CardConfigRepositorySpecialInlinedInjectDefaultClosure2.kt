/*
 * Resolves a RawCardConfigDao through Koin whenever invoked; the component's own scope is used if
 * it is a KoinScopeComponent, else the scope ScopeProvider.rootScopeOf returns for it.
 */
package com.oplus.ums.card.configuration.repository.local

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.configuration.data.RawCardConfigDao
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class CardConfigRepositorySpecialInlinedInjectDefaultClosure2(private val component: KoinComponent) : Function0<RawCardConfigDao> {
    /**
     * Null qualifier and parameters mean the unnamed definition is requested with nothing passed
     * to its factory.
     */
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    override operator fun invoke(): RawCardConfigDao {
        val instance = when (component) {
            is KoinScopeComponent -> component.scope
            else -> ScopeProvider.rootScopeOf(component)
        }
return instance.get(RawCardConfigDao::class, qualifier, parameters)
    }
}
