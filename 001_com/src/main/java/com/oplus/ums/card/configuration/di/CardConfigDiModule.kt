/*
 * Exposes the Koin module whose declarations come from CardConfigDiLambda(0), run on the module
 * DSL receiver.
 */
package com.oplus.ums.card.configuration.di

import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * 依赖注入模块
 */
object CardConfigDiModule {
    @JvmField
    val module: Module = module { CardConfigDiLambda(0).invoke(this) }
}
