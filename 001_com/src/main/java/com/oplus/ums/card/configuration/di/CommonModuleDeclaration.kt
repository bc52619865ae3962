/*
 * Callback whose behaviour depends on mode. In mode 0 it receives a Koin Module and registers
 * thirteen singleton bindings, each backed by its own definition object. In any other mode it
 * receives a Throwable and logs its message under a fixed tag. The caller must pass a value that
 * matches the mode, because the value is cast without a check and a mismatch throws at the cast.
 */
package com.oplus.ums.card.configuration.di

import com.oplus.ums.ServiceFactoryLambda
import com.oplus.ums.card.common.log.CardLogger

import com.oplus.ums.card.common.observer.CardObserverMarker
import com.oplus.ums.card.common.observer.CardObserverRegistry
import com.oplus.ums.card.common.observer.CardStateListener
import com.oplus.ums.card.common.observer.HiddenPackageStore
import com.oplus.ums.card.common.proxy.CardProxyApi
import com.oplus.ums.card.common.proxy.PackageManagerWrapper
import com.oplus.ums.card.common.screen.ScreenState
import com.oplus.ums.card.common.thread.CardExecutorHolder
import com.oplus.ums.card.common.thread.CardThreadHolder
import com.oplus.ums.card.middle.quickapp.QuickAppCardProvider
import com.oplus.ums.card.middle.serverconfig.ServerConfigManager
import com.oplus.ums.card.middle.serverconfig.ServerConfigProvider
import com.oplus.ums.card.middle.serverconfig.ServerConfigStore

import org.koin.core.definition.Definition
import org.koin.core.module.Module

/**
 * Mode 0 declares the shared singletons on the given module; any other mode logs the
 * given throwable from the package access state subscription.
 */
@Suppress("UNCHECKED_CAST")
class CommonModuleDeclaration(val mode: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        // Every non-zero mode takes the logging branch with the same tag and text. A null or
        // non-Throwable value fails the cast there instead of logging.
        when (mode) {
            0 -> {
                // Fails with ClassCastException if mode is 0 but the value is not a Module.
                val module = value as Module
                // Koin creates a single binding's instance once, on its first request, and reuses
                // it afterwards. The shared selector-based factories are cast to Definition of the
                // bound type without a check, so a factory that returns the wrong type fails only
                // later, where the resolved instance is used.
                module.single<CardThreadHolder>(definition = ServiceFactoryLambda(1) as Definition<CardThreadHolder>)
                module.single<CardExecutorHolder>(definition = CardThreadPoolDefinition())
                module.single<HiddenPackageStore>(definition = AccessControlObserverDefinition())
                module.single<QuickAppCardProvider>(definition = QuickAppInfoDefinition(0) as Definition<QuickAppCardProvider>)
                module.single<ServerConfigProvider>(definition = ServerConfigImplDefinition())
                module.single<ServerConfigManager>(definition = ServerConfigManagerDefinition())
                module.single<CardStateListener>(definition = BriefSubBizTypeComparator(0) as Definition<CardStateListener>)
                module.single<CardObserverRegistry>(definition = PackageChangeObserverDefinition())
                module.single<ScreenState>(definition = ScreenDefinition())
                module.single<CardObserverMarker>(definition = AppFeatureObserverFactory())
                module.single<CardProxyApi>(definition = CachedPackageManagerFactory(0) as Definition<CardProxyApi>)
                module.single<PackageManagerWrapper>(definition = PackageManagerWrapperFactory(0) as Definition<PackageManagerWrapper>)
                module.single<ServerConfigStore>(definition = ServerConfigDefinition())
            }
            else -> CardLogger.error("QuickAppCardProviderProxy", "getPackageAccessStateChangeObservable: e = " + (value as Throwable).message)
        }
    }
}
