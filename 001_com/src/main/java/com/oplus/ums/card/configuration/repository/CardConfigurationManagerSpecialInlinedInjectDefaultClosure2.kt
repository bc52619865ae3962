/*
 * Internal function object that looks up the RpkCachedScanner in Koin. The lookup goes through the
 * component's own scope for a KoinScopeComponent and through ScopeProvider's root scope for any
 * other KoinComponent.
 */
package com.oplus.ums.card.configuration.repository

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.configuration.repository.local.impl.RpkCachedScanner
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class CardConfigurationManagerSpecialInlinedInjectDefaultClosure2(
    private val component: KoinComponent
) : () -> RpkCachedScanner {
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    override fun invoke(): RpkCachedScanner {
        // For example, a plain KoinComponent never touches a scope of its own here. Its scanner
        // comes from ScopeProvider.rootScopeOf(component).
        val scope = if (component is KoinScopeComponent) component.scope else ScopeProvider.rootScopeOf(component)
        return scope.get<RpkCachedScanner>(qualifier, parameters)
    }
}
