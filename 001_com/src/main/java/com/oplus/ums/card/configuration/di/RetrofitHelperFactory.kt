/*
 * Koin definition that ignores the scope and parameters and returns a new `RetrofitHelper`, typed
 * as the `CardSwitchApiService2` interface it implements.
 */
package com.oplus.ums.card.configuration.di

import com.oplus.ums.card.configuration.repository.cloud.CardSwitchApiService2
import com.oplus.ums.card.configuration.data.RetrofitHelper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class RetrofitHelperFactory : Function2<Scope, ParametersHolder, CardSwitchApiService2> {

    override fun invoke(p1: Scope, p2: ParametersHolder): CardSwitchApiService2 {
        return RetrofitHelper()
    }

}
