package com.oplus.ums.card.configuration.di

import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Mode 0 selects the declaration branch of CardConfigModuleDeclaration.
 */
val cardConfigModule: Module = module(moduleDeclaration = CardConfigModuleDeclaration(0))
