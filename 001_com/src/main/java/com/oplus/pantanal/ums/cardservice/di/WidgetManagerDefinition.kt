package com.oplus.pantanal.ums.cardservice.di

import com.oplus.garsatia.ums.cardservice.CardServiceSchedulerHolder
import com.oplus.ums.card.configuration.di.CardConfigurationModule
import com.oplus.ums.card.configuration.widget.AppWidgetManagerCompat
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The selector decides what is built, so 0 gives a CardServiceSchedulerHolder and every other value gives an
 * AppWidgetManagerCompat.
 */
class WidgetManagerDefinition(@JvmField val selector: Int) : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(p1: Scope, p2: ParametersHolder): Any {
        return when (selector) {
            0 -> CardServiceSchedulerHolder()
            else -> {
                // This touches CardConfigurationModule.module so that holder is initialised before
                // AppWidgetManagerCompat is constructed.
                CardConfigurationModule.module
                AppWidgetManagerCompat()
            }
        }
    }
}
