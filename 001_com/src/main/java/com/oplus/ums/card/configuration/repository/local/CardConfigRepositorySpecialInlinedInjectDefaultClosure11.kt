/*
 * Looks up the CloudCardConfigStore through Koin whenever it is invoked; a component with its own
 * scope (KoinScopeComponent) resolves there, and any other component resolves in the scope
 * ScopeProvider.rootScopeOf gives.
 */
package com.oplus.ums.card.configuration.repository.local

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.configuration.repository.cloud.CloudCardConfigStore
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class CardConfigRepositorySpecialInlinedInjectDefaultClosure11(private val component: KoinComponent) : Function0<CloudCardConfigStore> {
    /**
     * Both null fields select the default, unqualified definition and pass no construction
     * parameters.
     */
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    override operator fun invoke(): CloudCardConfigStore {
        val instance = when (component) {
            is KoinScopeComponent -> component.scope
            else -> ScopeProvider.rootScopeOf(component)
        }
return instance.get(CloudCardConfigStore::class, qualifier, parameters)
    }
}
