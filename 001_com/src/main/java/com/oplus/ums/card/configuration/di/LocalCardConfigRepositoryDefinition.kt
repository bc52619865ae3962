/*
 * Koin definition returning a new PreviewCardResourceManager on each call; it reads neither the
 * scope nor the parameters, so it has no dependencies to resolve.
 */
package com.oplus.ums.card.configuration.di

import com.oplus.ums.card.configuration.repository.local.impl.PreviewCardResourceManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * 本地卡片配置定义
 */
class LocalCardConfigRepositoryDefinition : (Scope, ParametersHolder) -> PreviewCardResourceManager {
    override fun invoke(scope: Scope, holder: ParametersHolder): PreviewCardResourceManager =
        PreviewCardResourceManager()
}
