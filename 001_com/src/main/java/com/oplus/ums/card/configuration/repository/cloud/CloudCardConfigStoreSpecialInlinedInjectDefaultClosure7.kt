/*
 * Resolves a HiddenPackageStore through Koin on each invoke, as a zero-argument function returning
 * Any.
 */
package com.oplus.ums.card.configuration.repository.cloud

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.common.observer.HiddenPackageStore
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class CloudCardConfigStoreSpecialInlinedInjectDefaultClosure7(private val component: KoinComponent) : Function0<Any> {
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null
    override fun invoke(): Any = run {
        // The type check picks the component's own scope if it is a KoinScopeComponent, else
        // ScopeProvider.rootScopeOf(component).
        val componentScope = if (component is KoinScopeComponent) component.scope else ScopeProvider.rootScopeOf(component)
        // No qualifier or parameters are passed, so the lookup is by class only.
        componentScope.get<HiddenPackageStore>(HiddenPackageStore::class, qualifier,
                parameters)
    }
}
