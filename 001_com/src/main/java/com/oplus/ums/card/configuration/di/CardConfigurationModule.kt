/*
 * Declares the Koin module that registers this package's singletons: the operation widget Room
 * database, its DAO, two cached scanners and the widget list provider. Each entry is a single, so
 * Koin builds one instance on first request and reuses it afterwards. The database and both
 * scanners resolve a Context from the same scope, so a Context definition must be in the Koin
 * graph.
 */
package com.oplus.ums.card.configuration.di

import android.annotation.SuppressLint
import com.oplus.garsatia.ums.cardservice.di.ConfigDefinitions
import com.oplus.ums.card.configuration.WidgetListProvider
import com.oplus.ums.card.configuration.repository.local.impl.CachedScanner
import com.oplus.ums.card.configuration.repository.local.impl.RpkCachedScanner
import com.oplus.ums.card.configuration.widget.data.OperationWidgetConfigDao
import com.oplus.ums.card.configuration.widget.data.OperationWidgetConfigDatabase
import com.oplus.ums.card.configuration.widget.data.OperationWidgetConfigSafeDao
import org.koin.core.definition.Definition
import org.koin.core.module.Module
import org.koin.dsl.module

object CardConfigurationModule {

    @SuppressLint("UnsafeOptInUsageError")
    @JvmField
    val module: Module = module {
        // Built by OperationWidgetDatabaseFactory, which applies the schema migrations.
        single<OperationWidgetConfigDatabase>(definition = OperationWidgetDatabaseFactory())
        // The operation widget configs' DAO, which the widget card repository reads.
        single<OperationWidgetConfigDao> { OperationWidgetConfigSafeDao() }
        // Factory objects act as definitions here in place of lambdas, and each one ignores the
        // parameters holder.
        single<CachedScanner>(definition = CachedScannerFactory())
        single<RpkCachedScanner>(definition = RpkCachedScannerFactory())
        // The installed widget providers, which the operation widget configs are matched with.
        @Suppress("UNCHECKED_CAST")
        single<WidgetListProvider>(definition = ConfigDefinitions(1) as Definition<WidgetListProvider>)
    }
}
