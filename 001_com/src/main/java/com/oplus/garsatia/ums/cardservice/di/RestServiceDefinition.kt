/*
 * Koin definition switched on kind: 0 returns a new PassThroughStrategy, and any other value
 * returns a RestApiService.
 */
package com.oplus.garsatia.ums.cardservice.di

import com.oplus.garsatia.ums.cardservice.domain.card.cache.PassThroughStrategy
import com.oplus.ums.card.configuration.data.RestApiService
import com.oplus.ums.card.configuration.di.CardConfigModules
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class RestServiceDefinition(private val kind: Int) : (Scope, ParametersHolder) -> Any {
  override fun invoke(scope: Scope, holder: ParametersHolder): Any {
    when (kind) {
      0 -> return PassThroughStrategy()
      else -> {
        val cardConfigModule = CardConfigModules.cardConfigModule
        val service = RestApiService()
        // initialize runs before the service is returned, so every consumer resolved through this
        // definition receives it already initialized.
        service.initialize()
        return service
      }
    }
  }
}
