/*
 * Looks up a HiddenPackageStore through Koin when invoked, so the dependency is fetched at use
 * time rather than when the closure is created.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.common.observer.HiddenPackageStore
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class SeedingCardProviderProxySpecialInlinedInjectDefaultClosure7(private val component: KoinComponent) :
    () -> HiddenPackageStore {
    /**
     * These nulls keep the lookup to the unqualified HiddenPackageStore definition with no
     * parameters passed.
     */
    private val qualifier: Qualifier? = null
    private val parameters: (() -> ParametersHolder)? = null
    /**
     * A KoinScopeComponent answers from its own scope; other components are resolved against the
     * scope returned by ScopeProvider.rootScopeOf for them.
     */
    override fun invoke(): HiddenPackageStore =
        (if (component is KoinScopeComponent) component.scope else ScopeProvider.rootScopeOf(
            component
        ))
            .get(HiddenPackageStore::class, qualifier, parameters)
}
