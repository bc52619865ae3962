/*
 * Provides a CardThreadHolder lazily: calling the closure selects a Koin scope for the stored
 * component and fetches the holder from it.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.common.thread.CardThreadHolder
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class SeedingCardProviderProxySpecialInlinedInjectDefaultClosure5(private val component: KoinComponent) :
    () -> CardThreadHolder {
    /**
     * Both stay null, so the unnamed CardThreadHolder definition is requested without injection
     * parameters.
     */
    private val qualifier: Qualifier? = null
    private val parameters: (() -> ParametersHolder)? = null
    /**
     * Which scope is used follows from the component's type, checked on every invoke: its own
     * scope for a KoinScopeComponent, ScopeProvider.rootScopeOf for any other.
     */
    override fun invoke(): CardThreadHolder =
        (if (component is KoinScopeComponent) component.scope else ScopeProvider.rootScopeOf(
            component
        ))
            .get(CardThreadHolder::class, qualifier, parameters)
}
