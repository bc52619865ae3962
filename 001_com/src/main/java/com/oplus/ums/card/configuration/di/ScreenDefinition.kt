/*
 * Builds a new ScreenStateImpl each time it runs and ignores the scope and parameters. It is bound
 * as the single ScreenState.
 */
package com.oplus.ums.card.configuration.di

import com.oplus.ums.card.common.screen.ScreenStateImpl

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ScreenDefinition : Function2<Scope, ParametersHolder, ScreenStateImpl> {
    override fun invoke(p1: Scope, p2: ParametersHolder): ScreenStateImpl {
        val screenState = ScreenStateImpl()
        LinkedHashSet<Any>()
        return screenState
    }
}
