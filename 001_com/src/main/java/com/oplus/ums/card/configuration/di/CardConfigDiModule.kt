package com.oplus.ums.card.configuration.di

import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * 依赖注入模块
 */
@JvmField
val CardConfigDiModule: Module = module(moduleDeclaration = CardConfigModuleDeclaration(0))
