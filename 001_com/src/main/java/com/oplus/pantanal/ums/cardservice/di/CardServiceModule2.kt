/*
 * Registers card service bindings in a Koin module; the class is itself a Module-to-Unit function,
 * so it can be passed where Koin expects a module declaration. The constructor keeps the cache
 * manager as a CardDataStore and the two factories as star-projected functions. Invoke casts them
 * back and wraps each one in a definition class. The result is one shared CardDataStore, plus a
 * fresh CardUiProvider and CardDataChannel on each lookup.
 */
package com.oplus.pantanal.ums.cardservice.di

import com.oplus.garsatia.ums.cardservice.application.service.CardServiceMapper as DataChannelFactory
import com.oplus.garsatia.ums.cardservice.application.service.CardServiceFunction as StrategyFactory
import com.oplus.garsatia.ums.cardservice.di.CacheManagerInstanceFactory as CacheManagerDefinition
import com.oplus.garsatia.ums.cardservice.di.DataChannelFactoryDefinition as DataChannelDefinition
import com.oplus.garsatia.ums.cardservice.di.StrategyFactoryDefinition as StrategyDefinition
import com.oplus.garsatia.ums.cardservice.domain.CardCreator
import com.oplus.garsatia.ums.cardservice.domain.CardDataStore
import com.oplus.garsatia.ums.cardservice.domain.card.CardDataChannel
import com.oplus.garsatia.ums.cardservice.domain.CardUiProvider
import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.CacheManagerImpl
import org.koin.core.definition.Definition
import org.koin.core.module.Module

/**
 * Needed because invoke casts the star-projected fields back to concrete function and Definition
 * types.
 */
@Suppress("UNCHECKED_CAST")
class CardServiceModule2(
    cacheManagerImpl: CacheManagerImpl,
    dataChannelFactory: DataChannelFactory,
    strategyFactory: StrategyFactory,
) : Function1<Module, Unit> {
    @JvmField
    val cacheManagerImpl: CardDataStore = cacheManagerImpl

    /**
     * Stored without type arguments, so invoke must cast it back to (CardCreator) ->
     * CardUiProvider.
     */
    @JvmField
    val dataChannelFactory: Function1<*, *> = dataChannelFactory

    @JvmField
    val strategyFactory: Function1<*, *> = strategyFactory

    override fun invoke(module: Module) {
        module.single<CardDataStore>(definition = CacheManagerDefinition(cacheManagerImpl) as Definition<CardDataStore>)
        module.factory<CardUiProvider>(
            definition = DataChannelDefinition(dataChannelFactory as (CardCreator) -> CardUiProvider) as Definition<CardUiProvider>
        )
        module.factory<CardDataChannel>(
            definition = StrategyDefinition(strategyFactory as (CardCreator) -> CardDataChannel?) as Definition<CardDataChannel>
        )
    }
}
