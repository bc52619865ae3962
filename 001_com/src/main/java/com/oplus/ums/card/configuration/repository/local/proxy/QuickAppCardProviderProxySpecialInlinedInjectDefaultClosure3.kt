/*
 * Produces a CardThreadHolder on demand from Koin. It uses the scope of a KoinScopeComponent, or
 * for any other KoinComponent the root scope given by ScopeProvider.rootScopeOf.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.common.thread.CardThreadHolder
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class QuickAppCardProviderProxySpecialInlinedInjectDefaultClosure3(
    private val thisInject: KoinComponent,
) : () -> CardThreadHolder {
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    /**
     * With a null qualifier and null parameters, the lookup targets the default CardThreadHolder
     * definition, and Koin throws when it is missing.
     */
    override fun invoke(): CardThreadHolder = when (thisInject) {
        is KoinScopeComponent -> thisInject.scope.get(CardThreadHolder::class, qualifier, parameters)
        else -> ScopeProvider.rootScopeOf(thisInject).get(CardThreadHolder::class, qualifier, parameters)
    }
}
