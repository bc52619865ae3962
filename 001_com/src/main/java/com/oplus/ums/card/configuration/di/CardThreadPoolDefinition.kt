/*
 * Koin definition that builds a new CardExecutorHolder each time it runs, without reading the
 * scope or parameters.
 */
package com.oplus.ums.card.configuration.di

import com.oplus.ums.card.common.thread.CardExecutorHolder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * 卡片线程相关的 定义
 */
class CardThreadPoolDefinition : (Scope, ParametersHolder) -> CardExecutorHolder {
    override fun invoke(scope: Scope, holder: ParametersHolder): CardExecutorHolder = CardExecutorHolder()
}
