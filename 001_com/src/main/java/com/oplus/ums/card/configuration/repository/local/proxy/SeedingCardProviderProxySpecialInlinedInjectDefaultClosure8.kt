/*
 * Fetches an EnabledStreamProvider from Koin on each call, picking the scope from the wrapped
 * component's type before asking it for the provider.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.configuration.EnabledStreamProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class SeedingCardProviderProxySpecialInlinedInjectDefaultClosure8(private val component: KoinComponent) :
    () -> EnabledStreamProvider {
    /**
     * Never assigned beyond null, so the unnamed EnabledStreamProvider binding is requested
     * without parameters.
     */
    private val qualifier: Qualifier? = null
    private val parameters: (() -> ParametersHolder)? = null
    /**
     * The scope is decided per call: the component's own scope if it is a KoinScopeComponent, else
     * ScopeProvider.rootScopeOf of it; the result is not cached here.
     */
    override fun invoke(): EnabledStreamProvider =
        (if (component is KoinScopeComponent) component.scope else ScopeProvider.rootScopeOf(component))
            .get(EnabledStreamProvider::class, qualifier, parameters)
}
