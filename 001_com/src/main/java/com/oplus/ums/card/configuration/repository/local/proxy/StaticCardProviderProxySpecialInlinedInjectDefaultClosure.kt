/*
 * Resolves a ServerConfigProvider from Koin on every invoke, taking the scope from the held
 * component and looking the type up without qualifier or parameters.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.middle.serverconfig.ServerConfigProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class StaticCardProviderProxySpecialInlinedInjectDefaultClosure(private val component: KoinComponent) : () -> ServerConfigProvider {
    private val qualifier: Qualifier? = null
    private val parameters: (() -> ParametersHolder)? = null
    override operator fun invoke(): ServerConfigProvider {
        val scope = when (component) {
            is KoinScopeComponent -> component.scope
            else -> {
                ScopeProvider.rootScopeOf(component)
            }
        }
        // Only an unqualified ServerConfigProvider definition matches; Koin throws if none is
        // declared, and whether calls share an instance depends on that declaration.
        return scope.get<ServerConfigProvider>(qualifier, parameters)
    }
}
