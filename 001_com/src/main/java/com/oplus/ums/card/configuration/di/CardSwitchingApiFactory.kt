/*
 * Koin definition that ignores the scope and parameters and builds a new
 * `CardSwitchingApiService`, exposed as a `CardSwitchingDataSource`, each time it is invoked.
 */
package com.oplus.ums.card.configuration.di

import com.oplus.ums.card.configuration.repository.cloud.CardSwitchingDataSource
import com.oplus.ums.card.configuration.data.CardSwitchingApiService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class CardSwitchingApiFactory : Function2<Scope, ParametersHolder, CardSwitchingDataSource> {

    override fun invoke(p1: Scope, p2: ParametersHolder): CardSwitchingDataSource {
        return CardSwitchingApiService()
    }

}
