/*
 * Koin definition switched on kind: 0 returns the DAO of the scope's CacheDataDatabase, and any
 * other value returns a new CardSwitchingMappingSafeDao. The parameters are never read.
 */
package com.oplus.garsatia.ums.cardservice.di

import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.CacheDataDatabase
import com.oplus.ums.card.configuration.data.CardSwitchingMappingSafeDao
import com.oplus.ums.card.configuration.di.CardConfigModules
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class CacheDaoDefinition(private val kind: Int) : (Scope, ParametersHolder) -> Any {
  override fun invoke(scope: Scope, holder: ParametersHolder): Any {
    when (kind) {
      // Resolving fails when the scope has no CacheDataDatabase binding.
      0 -> return scope.get<CacheDataDatabase>().getCacheDataDao()
      else -> {
        val cardConfigModule = CardConfigModules.cardConfigModule
        return CardSwitchingMappingSafeDao()
      }
    }
  }
}
