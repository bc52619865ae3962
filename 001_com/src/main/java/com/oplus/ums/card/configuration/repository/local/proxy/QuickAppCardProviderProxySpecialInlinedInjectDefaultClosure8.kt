/*
 * Retrieves a RpkCachedScanner from Koin when invoked, not when constructed. It uses the
 * component's own scope for a KoinScopeComponent, and for any other component the root scope from
 * ScopeProvider.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.configuration.repository.local.impl.RpkCachedScanner
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class QuickAppCardProviderProxySpecialInlinedInjectDefaultClosure8(
    private val thisInject: KoinComponent,
) : () -> RpkCachedScanner {
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    /**
     * The null qualifier and null parameters restrict the lookup to the default RpkCachedScanner
     * definition. Repeated calls resolve again rather than reuse a stored value.
     */
    override fun invoke(): RpkCachedScanner = when (thisInject) {
        is KoinScopeComponent -> thisInject.scope.get(RpkCachedScanner::class, qualifier, parameters)
        else -> ScopeProvider.rootScopeOf(thisInject).get(RpkCachedScanner::class, qualifier, parameters)
    }
}
