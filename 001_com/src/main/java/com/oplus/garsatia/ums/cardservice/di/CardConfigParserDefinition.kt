package com.oplus.garsatia.ums.cardservice.di

import com.oplus.ums.card.configuration.repository.local.impl.CardConfigParser2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin definition that builds a new CardConfigParser2 and ignores the scope and parameters.
 */
internal val cardConfigParserDefinition: Scope.(ParametersHolder) -> CardConfigParser2 = {
    CardConfigParser2()
}
