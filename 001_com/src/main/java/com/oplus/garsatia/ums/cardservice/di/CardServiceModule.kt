/*
 * Holds one Koin Module, built once on first access from CardServiceDataModule(0).
 */
package com.oplus.garsatia.ums.cardservice.di

import org.koin.core.module.Module
import org.koin.dsl.module

object CardServiceModule {
  val cardServiceModule: Module = module(moduleDeclaration = CardServiceDataModule(0))
}
