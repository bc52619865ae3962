/*
 * A lazy-initializer lambda that resolves an EnabledSubjectProvider from Koin when invoked, using
 * the repository's own scope if it is a KoinScopeComponent and otherwise the root scope from
 * ScopeProvider.
 */
package com.oplus.pantanal.ums.cardservice.repository

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.configuration.EnabledSubjectProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [EnabledSubjectProvider] from Koin for the scanner state of [CardCreatorRepository].
 */
class CardCreatorRepositoryScannerStateObservableDelegateLambdaInlinedInjectDefaultClosure2x1(
    repository: CardCreatorRepository
) : () -> Any {
    private val component: KoinComponent = repository
    /**
     * Qualifier and parameters are always null, so the default definition is fetched.
     */
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    override fun invoke(): Any {
        val scope = if (component is KoinScopeComponent) component.scope else ScopeProvider.rootScopeOf(component)
        return scope.get<Any>(EnabledSubjectProvider::class, qualifier, parameters)
    }
}
