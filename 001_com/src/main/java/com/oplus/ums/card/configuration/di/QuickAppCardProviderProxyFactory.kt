/*
 * Koin definition that ignores the scope and parameters and builds a new
 * `QuickAppCardProviderProxy`; how often it runs depends on how it is registered.
 */
package com.oplus.ums.card.configuration.di

import com.oplus.ums.card.configuration.repository.local.proxy.QuickAppCardProviderProxy
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class QuickAppCardProviderProxyFactory : Function2<Scope, ParametersHolder, QuickAppCardProviderProxy> {

    override fun invoke(p1: Scope, p2: ParametersHolder): QuickAppCardProviderProxy {
        return QuickAppCardProviderProxy()
    }

}
