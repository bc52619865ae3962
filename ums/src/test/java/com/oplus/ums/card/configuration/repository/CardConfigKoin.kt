/*
 * Starts Koin for card config tests with the application as context, the caller's modules, and one
 * more module. That module binds the card config database, the DAOs, the cache manager, the preset
 * loader and the other repository pieces. The caller's extra definitions run last inside that same
 * module, so a test adds its own source's DAO, parser and cloud store there. Only one Koin context
 * can be started at a time, so each test must call stopKoin before the next start.
 */
package com.oplus.ums.card.configuration.repository

import androidx.room.Room
import com.oplus.ums.card.configuration.data.CardConfigDao
import com.oplus.ums.card.configuration.data.CardConfigDatabase
import com.oplus.ums.card.configuration.data.CloudCardConfigSafeDao
import com.oplus.ums.card.configuration.data.RawCardConfigDao
import com.oplus.ums.card.configuration.data.RestApiService
import com.oplus.ums.card.configuration.di.CardConfigSafeDaoFactory
import com.oplus.ums.card.configuration.di.LocalCacheFactory
import com.oplus.ums.card.configuration.extras.CardConfigDataSource
import com.oplus.ums.card.configuration.extras.CardConfigExtraRepository
import com.oplus.ums.card.configuration.repository.cloud.CardSwitchingNotifier
import com.oplus.ums.card.configuration.repository.local.impl.CardConfigDbStatusManager
import com.oplus.ums.card.configuration.repository.local.impl.PresetCardConfigLoader
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import org.koin.dsl.module
import org.robolectric.RuntimeEnvironment

/**
 * The card config graph in Koin: [modules], then the cloud configs' store on an in-memory card_configs database, with
 * a test's own definitions ([more]: a source's DAO and parser, the cloud store itself).
 */
internal fun startCardConfigKoin(vararg modules: Module, more: Module.() -> Unit = {}) {
    val app = RuntimeEnvironment.getApplication()
    startKoin {
        androidContext(app)
        modules(*modules, module {
            single<CardConfigDatabase> {
                // The database is in memory, so each Koin start gets an empty one; main-thread
                // queries are allowed because tests may query from the main thread.
                Room.inMemoryDatabaseBuilder(app, CardConfigDatabase::class.java).allowMainThreadQueries().build()
            }
            single<RawCardConfigDao> { CloudCardConfigSafeDao() }
            single<CardConfigDao>(definition = CardConfigSafeDaoFactory())
            single<CardConfigDbStatusManager>(definition = LocalCacheFactory())
            single<PresetCardConfigLoader> { PresetCardConfigLoader(get()) }
            single<CardSwitchingNotifier> { RestApiService() }
            single<CardConfigDataSource> { CardConfigExtraRepository() }
            // Runs after the bindings above and inside the same module, so a test's definitions
            // sit beside them.
            more()
        })
    }
}
