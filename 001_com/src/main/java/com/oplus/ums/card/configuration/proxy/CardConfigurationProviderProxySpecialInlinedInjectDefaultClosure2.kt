/*
 * Supplies the CardLifecycle to the configuration provider proxy as a no-argument function; each
 * call resolves it again through Koin from the given component.
 */
package com.oplus.ums.card.configuration.proxy

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.configuration.CardLifecycle
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class CardConfigurationProviderProxySpecialInlinedInjectDefaultClosure2(private val component: KoinComponent) : () -> Any {
    private val qualifier: Qualifier? = null

    private val parameters: ParametersDefinition? = null

    override operator fun invoke(): Any {
        // 优先使用组件自身作用域，否则使用根作用域
        val koinScope = (component as? KoinScopeComponent)?.scope ?: ScopeProvider.rootScopeOf(component)
        // Whether repeated calls return one instance depends on how CardLifecycle is declared in
        // the Koin module, not on this closure.
        return koinScope.get(CardLifecycle::class, qualifier, parameters)
    }
}
