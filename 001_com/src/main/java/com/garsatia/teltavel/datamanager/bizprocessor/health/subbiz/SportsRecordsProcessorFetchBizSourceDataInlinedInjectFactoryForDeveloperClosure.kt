/*
 * Returns a HealthDataSource from Koin on each call. It uses Injector's own scope when Injector is
 * a KoinScopeComponent and otherwise the scope that ScopeProvider.rootScopeOf gives for it. It
 * then asks that scope for the unnamed HealthDataSource definition, with no parameters.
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
class SportsRecordsProcessorFetchBizSourceDataInlinedInjectFactoryForDeveloperClosure : () -> HealthDataSource {
    /**
     * Typed as KoinComponent so that invoke chooses the scope with a runtime type check.
     */
    private val thisInject: KoinComponent = Injector
    /**
     * Both stay null, so the lookup matches the definition registered without a qualifier and
     * passes no definition parameters.
     */
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    /**
     * Nothing is cached here; whether repeated calls share one instance depends on the Koin
     * definition, and Koin throws when no definition is found.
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
