package com.oplus.ums.card.configuration.di

import android.annotation.SuppressLint
import com.oplus.ums.card.configuration.repository.local.impl.CachedScanner
import com.oplus.ums.card.configuration.repository.local.impl.RpkCachedScanner
import com.oplus.ums.card.configuration.widget.data.OperationWidgetConfigDatabase
import org.koin.core.module.Module
import org.koin.dsl.module

object CardConfigurationModule {

    /**
     * The suppression covers only this module block.
     */
    @SuppressLint("UnsafeOptInUsageError")
    @JvmField
    val module: Module = module {
        single<OperationWidgetConfigDatabase>(definition = OperationWidgetDatabaseFactory())
        single<CachedScanner>(definition = CachedScannerFactory())
        single<RpkCachedScanner>(definition = RpkCachedScannerFactory())
    }
}
