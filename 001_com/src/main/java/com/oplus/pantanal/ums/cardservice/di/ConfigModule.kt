/*
 * Koin module whose declarations come from ConfigModuleDeclaration built with selector 0.
 */
package com.oplus.pantanal.ums.cardservice.di

import org.koin.core.module.Module
import org.koin.dsl.module

val configModule: Module = module(moduleDeclaration = ConfigModuleDeclaration(0))
