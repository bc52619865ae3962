/*
 * Obtains a CardConfigMerger from Koin on each call. The scope is the component's own when it
 * implements KoinScopeComponent, and otherwise the root scope returned by
 * ScopeProvider.rootScopeOf.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.configuration.repository.local.CardConfigMerger
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class QuickAppCardProviderProxySpecialInlinedInjectDefaultClosure7(
    private val thisInject: KoinComponent,
) : () -> CardConfigMerger {
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    /**
     * The lookup uses the unqualified CardConfigMerger definition with no parameters. An
     * unregistered type makes Koin throw here, at call time.
     */
    override fun invoke(): CardConfigMerger = when (thisInject) {
        is KoinScopeComponent -> thisInject.scope.get(CardConfigMerger::class, qualifier, parameters)
        else -> ScopeProvider.rootScopeOf(thisInject).get(CardConfigMerger::class, qualifier, parameters)
    }
}
