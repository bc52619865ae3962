/*
 * Koin definition that ignores the scope and parameters and builds a new `CardConfigParser` each
 * time Koin invokes it.
 */
package com.oplus.ums.card.configuration.di

import com.oplus.ums.card.configuration.repository.local.impl.CardConfigParser
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class LocalRepositoryFactory : Function2<Scope, ParametersHolder, CardConfigParser> {

    override fun invoke(p1: Scope, p2: ParametersHolder): CardConfigParser {
        return CardConfigParser()
    }

}
