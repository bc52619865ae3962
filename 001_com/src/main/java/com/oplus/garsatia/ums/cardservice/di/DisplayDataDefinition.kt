/*
 * Koin definition switched on kind: 0 returns a new CardServiceDisplayDataRepository without
 * touching the scope, and any other value returns a PresetCardConfigLoader.
 */
package com.oplus.garsatia.ums.cardservice.di

import android.content.Context
import com.oplus.garsatia.ums.cardservice.repository.request.CardServiceDisplayDataRepository
import com.oplus.ums.card.configuration.di.CardConfigModules
import com.oplus.ums.card.configuration.repository.local.impl.PresetCardConfigLoader
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class DisplayDataDefinition(private val kind: Int) : (Scope, ParametersHolder) -> Any {
  override fun invoke(scope: Scope, holder: ParametersHolder): Any {
    when (kind) {
      0 -> return CardServiceDisplayDataRepository()
      else -> {
        val cardConfigModule = CardConfigModules.cardConfigModule
        // Only this branch resolves a Context, so it fails when the scope has no Context binding.
        return PresetCardConfigLoader(scope.get<Context>())
      }
    }
  }
}
