/*
 * Koin definition that ignores the scope and parameters and builds a new
 * `CardConfigDbStatusManager` each time Koin invokes it.
 */
package com.oplus.ums.card.configuration.di

import com.oplus.ums.card.configuration.repository.local.impl.CardConfigDbStatusManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class LocalCacheFactory : Function2<Scope, ParametersHolder, CardConfigDbStatusManager> {

    override fun invoke(p1: Scope, p2: ParametersHolder): CardConfigDbStatusManager {
        return CardConfigDbStatusManager()
    }

}
