/*
 * Returns the CardConfigDataSource for a KoinComponent. The lookup goes through the component's
 * scope if it is a KoinScopeComponent, otherwise through ScopeProvider's root scope.
 */
package com.oplus.ums.card.configuration.repository

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.configuration.extras.CardConfigDataSource
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class CardConfigurationManagerSpecialInlinedInjectDefaultClosure7(
    private val component: KoinComponent
) : () -> CardConfigDataSource {
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    override fun invoke(): CardConfigDataSource {
        // The type check runs on every invoke. A component that is a KoinScopeComponent never
        // reaches ScopeProvider, and its own scope must still be open when this is called.
        val scope = if (component is KoinScopeComponent) component.scope else ScopeProvider.rootScopeOf(component)
        return scope.get<CardConfigDataSource>(qualifier, parameters)
    }
}
