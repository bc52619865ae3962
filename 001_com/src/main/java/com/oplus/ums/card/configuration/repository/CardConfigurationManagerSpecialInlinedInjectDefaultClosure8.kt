/*
 * Internal function object that resolves the CloudCardConfigStore through Koin for the wrapped
 * component. It chooses the component's own scope when available and ScopeProvider's root scope
 * otherwise.
 */
package com.oplus.ums.card.configuration.repository

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.configuration.repository.cloud.CloudCardConfigStore
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class CardConfigurationManagerSpecialInlinedInjectDefaultClosure8(
    private val component: KoinComponent
) : () -> CloudCardConfigStore {
    /**
     * Both this and parameters stay null, so lookup uses the default CloudCardConfigStore
     * definition without arguments. If that definition is absent from the chosen scope, Koin's get
     * throws.
     */
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    override fun invoke(): CloudCardConfigStore {
        val scope = if (component is KoinScopeComponent) component.scope else ScopeProvider.rootScopeOf(component)
        return scope.get<CloudCardConfigStore>(qualifier, parameters)
    }
}
