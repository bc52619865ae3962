package com.oplus.garsatia.ums.cardservice.di

import com.oplus.ums.card.common.observer.PackageChangeObserver
import com.oplus.ums.card.configuration.di.CardConfigurationModule
import com.oplus.ums.card.configuration.widget.repository.AppWidgetProviderInfoRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * kind 0 builds a PackageChangeObserver, and any other value builds the cache of installed widget
 * providers (AppWidgetProviderInfoRepository, as ConfigDefinitions' kind 1).
 */
class ObserverDefinitions(private val kind: Int) : (Scope, ParametersHolder) -> Any {
  override fun invoke(scope: Scope, holder: ParametersHolder): Any {
    when (kind) {
      0 -> return PackageChangeObserver()
      else -> {
        // Reading the module forces CardConfigurationModule to initialize before the proxy is
        // created.
        val cardConfigurationModule = CardConfigurationModule.module
        return AppWidgetProviderInfoRepository()
      }
    }
  }
}
