/*
 * Supplies an EnabledSubjectProvider on demand by asking Koin for it through the given
 * CardConfigRepository, which acts as a KoinComponent, using the unqualified definition and no
 * parameters.
 */
package com.oplus.ums.card.configuration.repository.local

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.configuration.EnabledSubjectProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class CardConfigRepositoryDataScanStateObservableDelegateLambdaInlinedInjectDefaultClosure1x1(
    repository: CardConfigRepository
) : Function0<EnabledSubjectProvider> {
    private val component: KoinComponent = repository
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    override operator fun invoke(): EnabledSubjectProvider {
        // A component that owns its own Koin scope resolves from that scope; any other component
        // falls back to the scope ScopeProvider.rootScopeOf returns for it.
        val instance = when (component) {
            is KoinScopeComponent -> component.scope
            else -> ScopeProvider.rootScopeOf(component)
        }
return instance.get(EnabledSubjectProvider::class, qualifier, parameters)
    }
}
