/*
 * Resolves a Context from Koin each time it is invoked. A KoinScopeComponent answers from its own
 * scope; any other component answers from the root scope that ScopeProvider.rootScopeOf returns
 * for it.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import android.content.Context
import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class QuickAppCardProviderProxySpecialInlinedInjectDefaultClosure(
    private val thisInject: KoinComponent,
) : () -> Context {
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    /**
     * Qualifier and parameters stay null, so only the unqualified Context definition can match.
     * Koin throws if none is registered.
     */
    override fun invoke(): Context = when (thisInject) {
        is KoinScopeComponent -> thisInject.scope.get(Context::class, qualifier, parameters)
        else -> ScopeProvider.rootScopeOf(thisInject).get(Context::class, qualifier, parameters)
    }
}
