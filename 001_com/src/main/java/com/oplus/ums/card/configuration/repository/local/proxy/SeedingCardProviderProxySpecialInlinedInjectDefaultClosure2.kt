/*
 * Wraps a Koin lookup of CloudCardConfigStore in a function object: each invoke picks a scope for
 * the component and asks it for the store.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.configuration.repository.cloud.CloudCardConfigStore
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class SeedingCardProviderProxySpecialInlinedInjectDefaultClosure2(private val component: KoinComponent) :
    () -> CloudCardConfigStore {
    /**
     * Held as null so the default, unnamed CloudCardConfigStore definition is requested with no
     * parameters.
     */
    private val qualifier: Qualifier? = null
    private val parameters: (() -> ParametersHolder)? = null
    /**
     * The scope is chosen on every call, and each call repeats the lookup; whether the same store
     * comes back depends on how Koin defines that type.
     */
    override fun invoke(): CloudCardConfigStore =
        (if (component is KoinScopeComponent) component.scope else ScopeProvider.rootScopeOf(component))
            .get(CloudCardConfigStore::class, qualifier, parameters)
}
