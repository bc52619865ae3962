/*
 * This Koin definition ignores its scope and parameters and returns a new CardConfigSafeDao, which
 * the module registers as the CardConfigDao single.
 */
package com.oplus.ums.card.configuration.di

import com.oplus.ums.card.configuration.data.CardConfigSafeDao
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

public class CardConfigSafeDaoFactory : (Scope, ParametersHolder) -> CardConfigSafeDao {
  override fun invoke(p0: Scope, p1: ParametersHolder): CardConfigSafeDao {
    return CardConfigSafeDao()
  }
}
