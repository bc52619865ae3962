/*
 * Internal Koin definition that builds an RpkCachedScanner from the scope's Context and leaves the
 * parameters holder unused.
 */
package com.oplus.ums.card.configuration.di

import com.oplus.ums.card.configuration.repository.local.impl.RpkCachedScanner
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class RpkCachedScannerFactory: (Scope, ParametersHolder) -> RpkCachedScanner {

    override fun invoke(p1: Scope, p2: ParametersHolder): RpkCachedScanner {
        return RpkCachedScanner(context = p1.get())
    }
}
