/*
 * This Koin definition ignores its scope and parameters and returns a new StaticCardProviderProxy,
 * which the module registers as a single.
 */
package com.oplus.ums.card.configuration.di

import com.oplus.ums.card.configuration.repository.local.proxy.StaticCardProviderProxy
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

public class StaticCardProviderFactory : (Scope, ParametersHolder) -> StaticCardProviderProxy {
  override fun invoke(p0: Scope, p1: ParametersHolder): StaticCardProviderProxy {
    return StaticCardProviderProxy()
  }
}
