/*
 * Function object that fetches the CardExecutorHolder through Koin. It uses the component's own
 * scope for a KoinScopeComponent and ScopeProvider's root scope for any other component.
 */
package com.oplus.ums.card.configuration.repository

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.common.thread.CardExecutorHolder
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class CardConfigurationManagerSpecialInlinedInjectDefaultClosure6(
    private val component: KoinComponent
) : () -> CardExecutorHolder {
    /**
     * With both lookup arguments null, each invoke asks for the unnamed CardExecutorHolder.
     * Instance reuse across calls follows the Koin definition.
     */
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    override fun invoke(): CardExecutorHolder {
        val scope = if (component is KoinScopeComponent) component.scope else ScopeProvider.rootScopeOf(component)
        return scope.get<CardExecutorHolder>(qualifier, parameters)
    }
}
