package com.oplus.ums.card.configuration.di

import com.oplus.ums.card.configuration.data.RetrofitHelper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin definition ignoring its arguments; each invocation yields a new RetrofitHelper.
 */
internal class RetrofitHelperFactory : Function2<Scope, ParametersHolder, Any> {

    override fun invoke(p1: Scope, p2: ParametersHolder): Any {
        return RetrofitHelper()
    }

}
