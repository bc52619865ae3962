/*
 * Looks up an OperationWidgetProviderProxy through Koin on every invocation, using the component's
 * own scope if it is a KoinScopeComponent and the scope from ScopeProvider.rootScopeOf otherwise.
 */
package com.oplus.ums.card.configuration.repository.local

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.configuration.repository.local.proxy.OperationWidgetProviderProxy
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class CardConfigRepositorySpecialInlinedInjectDefaultClosure10(private val component: KoinComponent) : Function0<OperationWidgetProviderProxy> {
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    /**
     * Each call asks the scope again, so whether callers share one proxy depends on how the type
     * is declared in the Koin modules.
     */
    override operator fun invoke(): OperationWidgetProviderProxy {
        val instance = when (component) {
            is KoinScopeComponent -> component.scope
            else -> ScopeProvider.rootScopeOf(component)
        }
return instance.get(OperationWidgetProviderProxy::class, qualifier, parameters)
    }
}
