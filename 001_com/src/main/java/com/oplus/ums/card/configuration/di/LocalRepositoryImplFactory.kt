/*
 * Koin definition that ignores the scope and parameters and builds a new `CardConfigParser2` each
 * time Koin invokes it.
 */
package com.oplus.ums.card.configuration.di

import com.oplus.ums.card.configuration.repository.local.impl.CardConfigParser2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class LocalRepositoryImplFactory : Function2<Scope, ParametersHolder, CardConfigParser2> {

    override fun invoke(p1: Scope, p2: ParametersHolder): CardConfigParser2 {
        return CardConfigParser2()
    }

}
