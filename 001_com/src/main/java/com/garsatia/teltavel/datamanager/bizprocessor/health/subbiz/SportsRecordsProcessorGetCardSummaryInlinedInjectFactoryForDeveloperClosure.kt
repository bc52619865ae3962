/*
 * Returns a HealthDataSource from Koin each time it is invoked. The scope is Injector's own scope
 * when Injector is a KoinScopeComponent, and otherwise the one ScopeProvider.rootScopeOf returns.
 * The lookup uses no qualifier and no parameters, so it hits the default definition.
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
class SportsRecordsProcessorGetCardSummaryInlinedInjectFactoryForDeveloperClosure : () -> HealthDataSource {
    /**
     * The KoinScopeComponent check in invoke runs against this reference, so the scope can differ
     * depending on Injector's runtime type.
     */
    private val thisInject: KoinComponent = Injector
    /**
     * A null qualifier picks the unnamed HealthDataSource definition, and null parameters give
     * that definition no injected arguments.
     */
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    /**
     * Each call looks the dependency up again, and Koin throws if HealthDataSource has no matching
     * definition in the chosen scope.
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
