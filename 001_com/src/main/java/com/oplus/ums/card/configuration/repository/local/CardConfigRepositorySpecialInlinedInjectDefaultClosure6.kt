/*
 * Resolves a StaticCardProviderProxy through Koin on each invocation, taking the component's own
 * scope when it is a KoinScopeComponent and otherwise the scope ScopeProvider.rootScopeOf gives
 * for it.
 */
package com.oplus.ums.card.configuration.repository.local

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.configuration.repository.local.proxy.StaticCardProviderProxy
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class CardConfigRepositorySpecialInlinedInjectDefaultClosure6(private val component: KoinComponent) : Function0<StaticCardProviderProxy> {
    /**
     * Both null fields request the default, unqualified definition and hand no parameters to its
     * factory.
     */
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    override operator fun invoke(): StaticCardProviderProxy {
        val instance = when (component) {
            is KoinScopeComponent -> component.scope
            else -> ScopeProvider.rootScopeOf(component)
        }
return instance.get(StaticCardProviderProxy::class, qualifier, parameters)
    }
}
