/*
 * Resolves a HiddenPackageStore from Koin on every invoke, using a scope derived from the held
 * component and a lookup by type alone.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.common.observer.HiddenPackageStore
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class StaticCardProviderProxySpecialInlinedInjectDefaultClosure6(private val component: KoinComponent) : () -> HiddenPackageStore {
    private val qualifier: Qualifier? = null
    private val parameters: (() -> ParametersHolder)? = null
    override operator fun invoke(): HiddenPackageStore {
        val scope = when (component) {
            is KoinScopeComponent -> component.scope
            else -> {
                ScopeProvider.rootScopeOf(component)
            }
        }
        // Null qualifier and parameters mean only an unqualified HiddenPackageStore definition
        // matches; Koin throws if none is declared.
        return scope.get<HiddenPackageStore>(qualifier, parameters)
    }
}
