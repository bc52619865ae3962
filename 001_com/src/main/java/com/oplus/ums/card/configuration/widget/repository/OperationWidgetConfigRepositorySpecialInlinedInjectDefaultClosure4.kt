/*
 * Koin lookup function that returns the WidgetListProvider instance. It uses the component's own
 * scope when the component is a KoinScopeComponent, and otherwise the root scope from
 * ScopeProvider, requesting the type with no qualifier and no parameters.
 */
package com.oplus.ums.card.configuration.widget.repository

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.configuration.WidgetListProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class OperationWidgetConfigRepositorySpecialInlinedInjectDefaultClosure4(
    private val component: KoinComponent,
) : Function0<WidgetListProvider> {
    /**
     * A null qualifier asks Koin for the default, unnamed definition of the type, and no
     * parameters are passed.
     */
    private val qualifier: Qualifier? = null

    private val parameters: ParametersDefinition? = null

    override fun invoke(): WidgetListProvider = (if (component is KoinScopeComponent) component.scope else
        ScopeProvider.rootScopeOf(component)).get(WidgetListProvider::class, qualifier, parameters)
}
