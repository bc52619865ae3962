/*
 * Function object that returns an Android Context from Koin for the wrapped component. It uses the
 * component's scope when it is a KoinScopeComponent and ScopeProvider's root scope otherwise.
 */
package com.oplus.ums.card.configuration.repository

import android.content.Context
import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class CardConfigurationManagerSpecialInlinedInjectDefaultClosure9(
    private val component: KoinComponent
) : () -> Context {
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    override fun invoke(): Context {
        // Only an unqualified Context definition can match, since qualifier and parameters are
        // null.
        val scope = if (component is KoinScopeComponent) component.scope else ScopeProvider.rootScopeOf(component)
        return scope.get<Context>(qualifier, parameters)
    }
}
