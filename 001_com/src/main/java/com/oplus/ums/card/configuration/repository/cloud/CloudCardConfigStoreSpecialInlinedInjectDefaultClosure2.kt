/*
 * Resolves a CardSwitchingNotifier from Koin each time it is invoked, returning it typed as Any,
 * so the caller must cast it.
 */
package com.oplus.ums.card.configuration.repository.cloud

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class CloudCardConfigStoreSpecialInlinedInjectDefaultClosure2(private val component: KoinComponent) : Function0<Any> {
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null
    override fun invoke(): Any = run {
        // A KoinScopeComponent resolves from its own scope; any other component falls back to
        // ScopeProvider.rootScopeOf.
        val componentScope = if (component is KoinScopeComponent) component.scope else ScopeProvider.rootScopeOf(component)
        componentScope.get<CardSwitchingNotifier>(CardSwitchingNotifier::class, qualifier, parameters)
    }
}
