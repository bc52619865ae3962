/*
 * Supplies a CardExecutorHolder on demand by asking a Koin scope for it, where the scope depends
 * on whether the wrapped component is a KoinScopeComponent.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.common.thread.CardExecutorHolder
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class SeedingCardProviderProxySpecialInlinedInjectDefaultClosure4(private val component: KoinComponent) :
    () -> CardExecutorHolder {
    /**
     * Neither value is ever set, so every lookup is unqualified and parameterless.
     */
    private val qualifier: Qualifier? = null
    private val parameters: (() -> ParametersHolder)? = null
    /**
     * Scoped components resolve from their own scope; others fall back to
     * ScopeProvider.rootScopeOf. The lookup reruns on each call, so the closure holds no cached
     * holder.
     */
    override fun invoke(): CardExecutorHolder =
        (if (component is KoinScopeComponent) component.scope else ScopeProvider.rootScopeOf(
            component
        ))
            .get(CardExecutorHolder::class, qualifier, parameters)
}
