/*
 * Delays resolving a CardConfigDataSource until the closure runs, then asks a Koin scope chosen
 * from the component's type for that data source.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.configuration.extras.CardConfigDataSource
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class SeedingCardProviderProxySpecialInlinedInjectDefaultClosure9(private val component: KoinComponent) :
    () -> CardConfigDataSource {
    /**
     * Both are null, so only the default CardConfigDataSource definition is looked up and no
     * parameters reach it.
     */
    private val qualifier: Qualifier? = null
    private val parameters: (() -> ParametersHolder)? = null
    /**
     * A KoinScopeComponent resolves from its own scope and any other component from
     * ScopeProvider.rootScopeOf; the lookup runs again on every invoke.
     */
    override fun invoke(): CardConfigDataSource =
        (if (component is KoinScopeComponent) component.scope else ScopeProvider.rootScopeOf(component))
            .get(CardConfigDataSource::class, qualifier, parameters)
}
