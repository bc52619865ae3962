/*
 * Holds the card-configuration Koin module, which is built when this object is first accessed.
 */
package com.oplus.ums.card.configuration.di

import org.koin.core.module.Module
import org.koin.dsl.module

internal object CardConfigModules {
    val cardConfigModule: Module = module(moduleDeclaration = CommonModuleDeclaration(0))
}
