/*
 * Koin definition that returns a fresh CardSwitchingMappingRepository on every invocation; it is
 * internal to the module and uses neither the scope nor the parameters.
 */
package com.oplus.ums.card.configuration.di

import com.oplus.ums.card.configuration.repository.CardSwitchingMappingRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class CardSwitchingMappingRepositoryDefinition : (Scope, ParametersHolder) -> CardSwitchingMappingRepository {
    override fun invoke(scope: Scope, holder: ParametersHolder): CardSwitchingMappingRepository =
        CardSwitchingMappingRepository()
}
