/*
 * Koin definition whose selector picks the repository: 0 builds a CardReqConfigRepository and any
 * other value an OperationWidgetConfigRepository, returned as Any for the caller to cast.
 */
package com.oplus.pantanal.ums.cardservice.di

import com.oplus.garsatia.ums.cardservice.repository.request.CardReqConfigRepository
import com.oplus.ums.card.configuration.di.CardConfigurationModule
import com.oplus.ums.card.configuration.widget.repository.OperationWidgetConfigRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ConfigRepositoryDefinition(@JvmField val selector: Int) : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(p1: Scope, p2: ParametersHolder): Any {
        return when (selector) {
            0 -> CardReqConfigRepository()
            else -> {
                // The value is discarded; reading it only forces CardConfigurationModule to
                // initialize first.
                CardConfigurationModule.module
                OperationWidgetConfigRepository()
            }
        }
    }
}
