/*
 * Koin definition that builds a new AdviceStrategy on each call and reads neither the scope nor
 * the parameters.
 */
package com.oplus.garsatia.ums.cardservice.di

import com.oplus.garsatia.ums.cardservice.domain.card.cache.AdviceStrategy
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class AdviceStrategyDefinition : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, holder: ParametersHolder): Any {
        return AdviceStrategy()
    }
}
