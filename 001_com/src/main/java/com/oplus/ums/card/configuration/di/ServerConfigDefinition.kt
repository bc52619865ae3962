/*
 * Internal Koin definition that creates a new FeatureConfigStore per invocation and ignores its
 * scope and parameters.
 */
package com.oplus.ums.card.configuration.di

import com.oplus.ums.card.middle.serverconfig.FeatureConfigStore
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * 服务器配置相关的 定义
 */
internal class ServerConfigDefinition : (Scope, ParametersHolder) -> FeatureConfigStore {
    override fun invoke(scope: Scope, holder: ParametersHolder): FeatureConfigStore = FeatureConfigStore()
}
