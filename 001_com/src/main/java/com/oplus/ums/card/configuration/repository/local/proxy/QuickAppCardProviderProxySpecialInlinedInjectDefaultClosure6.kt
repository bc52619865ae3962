/*
 * Resolves a CloudCardConfigStore from Koin lazily, at the moment the closure runs. A
 * KoinScopeComponent resolves from its own scope, and every other component resolves from
 * ScopeProvider's root scope.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.configuration.repository.cloud.CloudCardConfigStore
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class QuickAppCardProviderProxySpecialInlinedInjectDefaultClosure6(
    private val thisInject: KoinComponent,
) : () -> CloudCardConfigStore {
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    /**
     * Because qualifier and parameters are fixed at null, no named variant or constructor argument
     * can be selected. Koin throws if the default definition is absent.
     */
    override fun invoke(): CloudCardConfigStore = when (thisInject) {
        is KoinScopeComponent -> thisInject.scope.get(CloudCardConfigStore::class, qualifier, parameters)
        else -> ScopeProvider.rootScopeOf(thisInject).get(CloudCardConfigStore::class, qualifier, parameters)
    }
}
