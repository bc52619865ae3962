package com.oplus.pantanal.ums.cardservice.di

import com.oplus.garsatia.ums.cardservice.CardServiceSchedulerHolder
import com.oplus.garsatia.ums.cardservice.domain.CardStateNotifier
import com.oplus.garsatia.ums.cardservice.repository.request.CardReqPermissionChecker
import com.oplus.pantanal.ums.cardservice.valueobject.oplusHansFreeze.FreezeManager
import com.oplus.ums.card.configuration.WidgetProviderQuery
import com.oplus.ums.card.configuration.widget.repository.OperationWidgetConfigRepository
import com.oplus.ums.card.configuration.widget.repository.WidgetCardRepository
import com.oplus.ums.card.configuration.widget.utils.WidgetProviderFilter
import org.koin.core.definition.Definition
import org.koin.core.module.Module
import org.koin.dsl.bind

/**
 * Declares the card service's config module. Selector 0 registers, as singles, the card request
 * config (read through CardReqPermissionChecker), the operation widget configs, the freeze manager (the card state notifier), the
 * widget managers that the definitions of this folder build and the installed widgets' filter.
 */
class ConfigModuleDeclaration(@JvmField val selector: Int) : (Module) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(module: Module) {
        when (selector) {
            0 -> {
                module.single<CardReqPermissionChecker>(definition = ConfigRepositoryDefinition(0) as Definition<CardReqPermissionChecker>)
                // Also the WidgetCardRepository that the operation widget card source reads.
                module.single<OperationWidgetConfigRepository>(
                    definition = ConfigRepositoryDefinition(1) as Definition<OperationWidgetConfigRepository>
                ) bind WidgetCardRepository::class
                // Also the CardStateNotifier that the card strategy tells of its cards' life circle.
                module.single<FreezeManager>(definition = FreezeManagerDefinition()) bind CardStateNotifier::class
                module.single<CardServiceSchedulerHolder>(definition = WidgetManagerDefinition(0) as Definition<CardServiceSchedulerHolder>)
                module.single<WidgetProviderQuery>(definition = WidgetManagerDefinition(1) as Definition<WidgetProviderQuery>)
                // The installed widgets' filter that AppWidgetManagerCompat injects.
                module.single<WidgetProviderFilter> { WidgetProviderFilter() }
            }
        }
    }
}
