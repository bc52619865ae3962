/*
 * Adapts a function from CardCreator to CardUiProvider into a Koin definition, feeding it the
 * CardCreator that the caller passes as a parameter at resolution.
 */
package com.oplus.garsatia.ums.cardservice.di

import com.oplus.garsatia.ums.cardservice.domain.CardCreator
import com.oplus.garsatia.ums.cardservice.domain.CardUiProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class DataChannelFactoryDefinition(
    private val dataChannelFactory: (CardCreator) -> CardUiProvider
) : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        return dataChannelFactory(params.get())
    }
}
