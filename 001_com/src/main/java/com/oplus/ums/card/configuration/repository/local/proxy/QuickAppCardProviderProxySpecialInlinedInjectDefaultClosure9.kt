/*
 * Resolves a CardConfigDataSource from Koin each time the closure runs. The scope comes from the
 * component itself when it is a KoinScopeComponent, otherwise from ScopeProvider.rootScopeOf.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.configuration.extras.CardConfigDataSource
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class QuickAppCardProviderProxySpecialInlinedInjectDefaultClosure9(
    private val thisInject: KoinComponent,
) : () -> CardConfigDataSource {
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    /**
     * Only the unqualified CardConfigDataSource definition matches, since qualifier and parameters
     * are always null. Koin throws if it has not been registered.
     */
    override fun invoke(): CardConfigDataSource = when (thisInject) {
        is KoinScopeComponent -> thisInject.scope.get(CardConfigDataSource::class, qualifier, parameters)
        else -> ScopeProvider.rootScopeOf(thisInject).get(CardConfigDataSource::class, qualifier, parameters)
    }
}
