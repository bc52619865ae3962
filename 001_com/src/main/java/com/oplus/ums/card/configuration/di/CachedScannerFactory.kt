/*
 * Koin definition that builds a CachedScanner from the Context resolved in the calling scope and
 * ignores its parameters.
 */
package com.oplus.ums.card.configuration.di

import com.oplus.ums.card.configuration.repository.local.impl.CachedScanner
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class CachedScannerFactory: (Scope, ParametersHolder) -> CachedScanner {

    override fun invoke(p1: Scope, p2: ParametersHolder): CachedScanner {
        return CachedScanner(context = p1.get())
    }
}
