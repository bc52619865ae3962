/*
 * Registers the card service's domain singletons in a Koin module: the config source, the card
 * registry, the client proxy factory and the service implementation. CardServiceModuleConfig
 * applies them to the Module it is given. The file also holds a lambda that builds the log message
 * for a discovery intent config.
 */
package com.oplus.garsatia.ums.cardservice.di

import com.oplus.garsatia.ums.cardservice.domain.CardConfigSource
import com.oplus.garsatia.ums.cardservice.domain.CardFacade
import com.oplus.garsatia.ums.cardservice.domain.CardRegistry
import com.oplus.garsatia.ums.cardservice.domain.CardServiceImpl
import com.oplus.garsatia.ums.cardservice.domain.ClientProxyFactory
import com.oplus.garsatia.ums.cardservice.domain.card.CardRecordManager
import com.oplus.pantanal.ums.cardservice.repository.CardCreatorRepository
import com.oplus.garsatia.ums.cardservice.valueobject.datachannel.ClientProxyFactoryImpl
import com.oplus.ums.card.configuration.EnabledSubjectProvider
import com.garsatia.server.content.discover.utils.DiscoveryCacheManager
import org.koin.core.module.Module
import org.koin.dsl.binds

/**
 * Each is a single, so one instance is shared per Koin context. CardServiceImpl can also be
 * resolved as EnabledSubjectProvider and as CardFacade, and all three lookups return that one
 * object.
 */
internal val registerModules: Module.() -> Unit
    get() = {
        single<CardConfigSource> { CardCreatorRepository() }
        single<CardRegistry> { CardRecordManager() }
        single<ClientProxyFactory> { ClientProxyFactoryImpl() }
        single { CardServiceImpl() }.binds(arrayOf(EnabledSubjectProvider::class, CardFacade::class))
    }

/** The card service's domain module ([AppService] loads it once its cache manager is registered). */
internal class CardServiceModuleConfig(private val kind: Int) : (Module) -> Unit {
    override fun invoke(module: Module) {
        module.registerModules()
    }
}

// Log message for a discovery intent config received from the cloud.
internal val discoveryIntentConfigMessage = { config: DiscoveryCacheManager.DiscoveryIntentConfig ->
    "init DiscoveryIntentConfig from cloud: $config"
}
