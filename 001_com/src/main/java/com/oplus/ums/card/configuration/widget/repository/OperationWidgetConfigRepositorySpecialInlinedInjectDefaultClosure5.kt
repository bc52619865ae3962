/*
 * Koin lookup function that returns the OperationWidgetConfigDao. It uses the component's own
 * scope when the component is a KoinScopeComponent, and otherwise the root scope from
 * ScopeProvider.
 */
package com.oplus.ums.card.configuration.widget.repository

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.card.configuration.widget.data.OperationWidgetConfigDao
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class OperationWidgetConfigRepositorySpecialInlinedInjectDefaultClosure5(
    private val component: KoinComponent,
) : Function0<OperationWidgetConfigDao> {
    private val qualifier: Qualifier? = null

    private val parameters: ParametersDefinition? = null

    override fun invoke(): OperationWidgetConfigDao = (if (component is KoinScopeComponent) component.scope else
        ScopeProvider.rootScopeOf(component)).get(OperationWidgetConfigDao::class, qualifier, parameters)
}
