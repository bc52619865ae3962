/*
 * Supplies a ServerConfigProvider from Koin for the given component when invoked. A
 * KoinScopeComponent resolves it from its own scope, and others from the root scope via
 * ScopeProvider. Because the qualifier and parameters stay null, the unqualified default
 * definition is fetched.
 */
package com.oplus.ums.card.configuration.data

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.middle.serverconfig.ServerConfigProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class Md5CacheInterceptorSpecialInlinedInjectDefaultClosure2(
    private val component: KoinComponent
) : Function0<Any> {

    private val qualifier: Qualifier? = null
    private val parameters: (() -> ParametersHolder)? = null

    override fun invoke(): Any {
        val koinScope = if (component is KoinScopeComponent) {
            component.scope
        } else {
            ScopeProvider.rootScopeOf(component)
        }
        return koinScope.get<ServerConfigProvider>(qualifier = qualifier, parameters = parameters)
    }
}
