/*
 * This Koin definition ignores its scope and parameters and returns a new
 * ContentCardProviderProxy, which the module registers as a single.
 */
package com.oplus.ums.card.configuration.di

import com.oplus.ums.card.configuration.repository.local.proxy.ContentCardProviderProxy
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

public class ContentCardProviderFactory : (Scope, ParametersHolder) -> ContentCardProviderProxy {
  override fun invoke(p0: Scope, p1: ParametersHolder): ContentCardProviderProxy {
    return ContentCardProviderProxy()
  }
}
