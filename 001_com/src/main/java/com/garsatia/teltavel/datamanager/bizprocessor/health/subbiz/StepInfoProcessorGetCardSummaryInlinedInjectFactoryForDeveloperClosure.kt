/*
 * Looks up a HealthDataSource in Koin whenever it is called. It picks the scope owned by Injector
 * if Injector is a KoinScopeComponent, and otherwise the scope ScopeProvider.rootScopeOf provides
 * for it. It then requests the unqualified definition with no parameters.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health.subbiz

import com.oplus.garsatia.ums.cardservice.application.ScopeProvider
import com.oplus.ums.common.env.Injector
import com.garsatia.teltavel.datamanager.bizprocessor.health.HealthDataSource
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * 从Injector所在的Koin作用域中获取HealthDataSource。
 */
class StepInfoProcessorGetCardSummaryInlinedInjectFactoryForDeveloperClosure : () -> HealthDataSource {
    /**
     * Stored as the general KoinComponent type, so the scope is chosen at runtime in invoke.
     */
    private val thisInject: KoinComponent = Injector
    /**
     * With both set to null, Koin resolves the definition declared without a name and supplies no
     * parameters to it.
     */
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    /**
     * No result is kept between calls; instance sharing follows the Koin definition, and Koin
     * throws when the type cannot be resolved in that scope.
     */
    override fun invoke(): HealthDataSource {
        val component = thisInject
        val oplusGarsatiaScope =
            if (component is KoinScopeComponent) {
                component.scope
            } else {
                ScopeProvider.rootScopeOf(component)
            }
        return oplusGarsatiaScope.get<HealthDataSource>(HealthDataSource::class, qualifier, parameters)
    }
}
