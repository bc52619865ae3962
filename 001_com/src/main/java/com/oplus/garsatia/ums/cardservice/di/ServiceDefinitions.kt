package com.oplus.garsatia.ums.cardservice.di

import com.oplus.pantanal.ums.cardservice.application.service.AppService
import com.oplus.garsatia.ums.cardservice.valueobject.strategy.GlobalStrategy
import com.oplus.ums.card.configuration.di.CardConfigurationModule
import com.oplus.ums.card.configuration.widget.data.OperationWidgetConfigSafeDao

/**
 * kind 0 creates AppService, kind 1 acts as a comparator, and any other value creates an
 * OperationWidgetConfigSafeDao.
 */
class ServiceDefinitions(private val kind: Int) : (Any?, Any?) -> Any? {
  override fun invoke(first: Any?, second: Any?): Any? {
    when (kind) {
      0 -> return AppService()
      1 -> {
        // Reading tasksByPriority forces GlobalStrategy to initialize before the comparison.
        val strategyMap = GlobalStrategy.tasksByPriority
        // Descending order: the second key is compared against the first
        return (second as Int).compareTo(first as Int)
      }
      else -> {
        // Forces CardConfigurationModule to initialize before the DAO is built.
        val cardConfigurationModule = CardConfigurationModule.module
        return OperationWidgetConfigSafeDao()
      }
    }
  }
}
