/*
 * Wraps a function from CardCreator to a nullable CardDataChannel as a Koin definition, passing it
 * the CardCreator supplied as a parameter. A null result is returned unchanged.
 */
package com.oplus.garsatia.ums.cardservice.di

import com.oplus.garsatia.ums.cardservice.domain.CardCreator
import com.oplus.garsatia.ums.cardservice.domain.card.CardDataChannel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class StrategyFactoryDefinition(
    private val strategyFactory: (CardCreator) -> CardDataChannel?
) : (Scope, ParametersHolder) -> Any? {
    override fun invoke(scope: Scope, params: ParametersHolder): Any? {
        return strategyFactory(params.get())
    }
}
