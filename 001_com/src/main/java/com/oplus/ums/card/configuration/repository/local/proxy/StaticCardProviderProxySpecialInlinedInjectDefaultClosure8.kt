/*
 * Resolves a CloudCardConfigStore from Koin on every invoke, looking it up by type alone in a
 * scope derived from the held component, and is visible only within this module.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.configuration.repository.cloud.CloudCardConfigStore
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class StaticCardProviderProxySpecialInlinedInjectDefaultClosure8(private val component: KoinComponent) : () -> CloudCardConfigStore {
    private val qualifier: Qualifier? = null
    private val parameters: (() -> ParametersHolder)? = null
    override operator fun invoke(): CloudCardConfigStore {
        val scope = when (component) {
            is KoinScopeComponent -> component.scope
            else -> {
                ScopeProvider.rootScopeOf(component)
            }
        }
        // Whether calls share one store depends on the Koin declaration of this type; a missing
        // declaration throws here.
        return scope.get<CloudCardConfigStore>(qualifier, parameters)
    }
}
