/*
 * Supplies a Context from Koin for the given component when invoked. A KoinScopeComponent uses its
 * own scope, and any other component uses the root scope from ScopeProvider. The qualifier and
 * parameters are always null, so the default Context definition is returned.
 */
package com.oplus.ums.card.configuration.data

import android.content.Context
import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class Md5CacheInterceptorSpecialInlinedInjectDefaultClosure(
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
        return koinScope.get<Context>(qualifier = qualifier, parameters = parameters)
    }
}
