/*
 * Koin definition switched on kind: 0 returns a new ExecutorSchedulerWrapper, which
 * CardModuleInitializer binds as a singleton, and any other value returns a new
 * AppWidgetProviderInfoRepository. Neither the scope nor the parameters are read.
 */
package com.oplus.garsatia.ums.cardservice.di

import com.oplus.pantanal.ums.cardservice.ExecutorSchedulerWrapper
import com.oplus.ums.card.configuration.di.CardConfigurationModule
import com.oplus.ums.card.configuration.widget.repository.AppWidgetProviderInfoRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ConfigDefinitions(private val kind: Int) : (Scope, ParametersHolder) -> Any {
  override fun invoke(scope: Scope, holder: ParametersHolder): Any {
    when (kind) {
      0 -> return ExecutorSchedulerWrapper()
      else -> {
        val cardConfigurationModule = CardConfigurationModule.module
        return AppWidgetProviderInfoRepository()
      }
    }
  }
}
