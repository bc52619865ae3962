/*
 * Koin module that registers the channel statistics callback through StatisticsDefinition with
 * selector 0.
 */
package com.oplus.pantanal.ums.cardservice.di

import org.koin.core.module.Module
import org.koin.dsl.module

val statisticsModule: Module = module(moduleDeclaration = StatisticsDefinition(0))
