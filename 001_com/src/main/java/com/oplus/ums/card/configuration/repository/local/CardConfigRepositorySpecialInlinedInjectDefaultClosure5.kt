/*
 * Resolves a HiddenPackageStore through Koin whenever it is invoked, from the component's own
 * scope if it is a KoinScopeComponent and otherwise from the scope ScopeProvider.rootScopeOf
 * returns, with no qualifier and no parameters.
 */
package com.oplus.ums.card.configuration.repository.local

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.common.observer.HiddenPackageStore
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class CardConfigRepositorySpecialInlinedInjectDefaultClosure5(private val component: KoinComponent) : Function0<HiddenPackageStore> {
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    /**
     * Every call repeats the lookup; whether callers share one store depends on the Koin
     * definition.
     */
    override operator fun invoke(): HiddenPackageStore {
        val instance = when (component) {
            is KoinScopeComponent -> component.scope
            else -> ScopeProvider.rootScopeOf(component)
        }
return instance.get(HiddenPackageStore::class, qualifier, parameters)
    }
}
