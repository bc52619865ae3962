package com.oplus.ums.card.configuration.repository.local.impl

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.middle.auth.AuthManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves AuthManager from the component's own scope when it has one, otherwise from the root
 * scope, with no qualifier or parameters.
 */
class RpkCachedScannerSpecialInlinedInjectDefaultClosure5(
    private val thisInject: KoinComponent
) : () -> AuthManager {
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    override fun invoke(): AuthManager {
        val component = thisInject
        val scope = if (component is KoinScopeComponent) component.scope else ScopeProvider.rootScopeOf(component)
        return scope.get(AuthManager::class, qualifier, parameters)
    }
}
