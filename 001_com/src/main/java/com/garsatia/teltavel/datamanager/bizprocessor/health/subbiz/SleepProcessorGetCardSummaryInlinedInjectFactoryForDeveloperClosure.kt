/*
 * Supplies a HealthDataSource from Koin through the Injector component. It uses the component's
 * own scope when Injector is a KoinScopeComponent and the root scope of its Koin instance
 * otherwise, then resolves the instance from that scope.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health.subbiz

import com.oplus.ums.common.env.Injector
import com.garsatia.teltavel.datamanager.bizprocessor.health.HealthDataSource
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent

class SleepProcessorGetCardSummaryInlinedInjectFactoryForDeveloperClosure: Function0<HealthDataSource>{
    @OptIn(KoinInternalApi::class)
    override fun invoke(): HealthDataSource {
        val context: KoinComponent = Injector
        // 组件自带作用域时使用其作用域，否则使用根作用域
        val scope = when(context) {
            is KoinScopeComponent -> context.scope
            else -> context.getKoin().scopeRegistry.rootScope
        }
        // Koin's get throws when the chosen scope has no HealthDataSource definition.
        return scope.get<HealthDataSource>()
    }
}
