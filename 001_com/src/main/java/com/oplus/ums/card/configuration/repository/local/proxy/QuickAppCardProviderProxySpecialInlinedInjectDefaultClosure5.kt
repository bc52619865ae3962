/*
 * Supplies a HiddenPackageStore by asking Koin at call time. The scope of a KoinScopeComponent is
 * used when available, otherwise the root scope that ScopeProvider.rootScopeOf maps the component
 * to.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.common.observer.HiddenPackageStore
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class QuickAppCardProviderProxySpecialInlinedInjectDefaultClosure5(
    private val thisInject: KoinComponent,
) : () -> HiddenPackageStore {
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    /**
     * Each invocation repeats the lookup. Null qualifier and parameters mean only the unqualified
     * HiddenPackageStore definition is found.
     */
    override fun invoke(): HiddenPackageStore = when (thisInject) {
        is KoinScopeComponent -> thisInject.scope.get(HiddenPackageStore::class, qualifier, parameters)
        else -> ScopeProvider.rootScopeOf(thisInject).get(HiddenPackageStore::class, qualifier, parameters)
    }
}
