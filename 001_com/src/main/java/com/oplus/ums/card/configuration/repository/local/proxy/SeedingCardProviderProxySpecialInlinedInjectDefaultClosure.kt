/*
 * When invoked, resolves a CardConfigMergeable from Koin for the given component, so a caller can
 * hold the lookup as a plain function and run it later.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.configuration.repository.local.CardConfigMergeable
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class SeedingCardProviderProxySpecialInlinedInjectDefaultClosure(private val component: KoinComponent) :
    () -> CardConfigMergeable {
    /**
     * Qualifier and parameters both stay null, so the lookup targets the unqualified
     * CardConfigMergeable definition and passes no injection parameters.
     */
    private val qualifier: Qualifier? = null
    private val parameters: (() -> ParametersHolder)? = null
    /**
     * A KoinScopeComponent supplies its own scope; any other component goes through
     * ScopeProvider.rootScopeOf, so one closure serves scoped and unscoped callers.
     */
    override fun invoke(): CardConfigMergeable =
        (if (component is KoinScopeComponent) component.scope else ScopeProvider.rootScopeOf(component))
            .get(CardConfigMergeable::class, qualifier, parameters)
}
