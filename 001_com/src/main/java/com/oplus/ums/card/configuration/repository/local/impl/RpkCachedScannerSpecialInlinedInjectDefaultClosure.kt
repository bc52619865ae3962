package com.oplus.ums.card.configuration.repository.local.impl

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.configuration.data.LocalRpkCardDao
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves LocalRpkCardDao from the component's own scope when it has one, otherwise from the
 * root scope, with no qualifier or parameters.
 */
class RpkCachedScannerSpecialInlinedInjectDefaultClosure(
    private val thisInject: KoinComponent
) : () -> LocalRpkCardDao {
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    override fun invoke(): LocalRpkCardDao {
        val component = thisInject
        val scope = if (component is KoinScopeComponent) component.scope else ScopeProvider.rootScopeOf(component)
        return scope.get(LocalRpkCardDao::class, qualifier, parameters)
    }
}
