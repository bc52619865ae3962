/*
 * Koin definition that hands back the one CardDataStore it was built with and ignores the scope
 * and parameters, so every lookup yields that same instance.
 */
package com.oplus.garsatia.ums.cardservice.di

import com.oplus.garsatia.ums.cardservice.domain.CardDataStore
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class CacheManagerInstanceFactory(
    private val cacheManager: CardDataStore,
) : (Scope, ParametersHolder) -> Any {
    override fun invoke(
        p1: Scope,
        p2: ParametersHolder,
    ): Any {
        return cacheManager
    }
}
