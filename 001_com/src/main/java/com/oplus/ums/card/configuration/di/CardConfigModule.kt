package com.oplus.ums.card.configuration.di

import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Mode 0 selects the declaration branch of CardConfigModuleDefinition.
 */
object CardConfigModule {
    @JvmField
    val module: Module = module { CardConfigModuleDefinition(0).invoke(this) }
}
