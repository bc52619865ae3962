/*
 * Registers the card-configuration singletons in a Koin module, or checks a service id, depending
 * on the branch value fixed at construction. With branch 0 the argument must be a Koin `Module`;
 * `invoke` declares lazily created singletons in it and returns `Unit`. With any other branch the
 * argument must be a `BriefServiceInfo`, and `invoke` returns whether its `serviceId` equals a
 * fixed id string.
 */
package com.oplus.ums.card.configuration.di

import com.oplus.ums.card.configuration.CardCheckListener
import com.oplus.ums.card.configuration.CardConfigMarker
import com.oplus.ums.card.configuration.CardConfigManager
import com.oplus.ums.card.configuration.CardLifecycle
import com.oplus.ums.card.configuration.EnabledStreamProvider
import com.oplus.ums.card.configuration.proxy.SeedingObserverProxy
import com.oplus.ums.card.configuration.repository.CardConfigChecker
import com.oplus.ums.card.configuration.repository.CardConfigurationManager
import com.oplus.ums.card.configuration.repository.local.CardConfigCleaner
import com.oplus.ums.card.configuration.repository.local.CardConfigMergeable
import com.oplus.ums.card.configuration.repository.local.CardConfigMerger
import com.oplus.ums.card.configuration.repository.local.CardConfigRepositoryBase
import com.oplus.ums.card.configuration.repository.local.CardSwitchApplier
import com.oplus.ums.card.configuration.repository.local.impl.CachedScanner
import com.oplus.ums.card.configuration.repository.local.impl.EmptyOperationConfigRepository
import com.oplus.ums.card.configuration.repository.local.impl.PreviewCardResourceManager
import com.oplus.ums.card.configuration.repository.local.impl.RpkCachedScanner
import com.oplus.ums.card.configuration.repository.local.impl.StaticProcessor
import com.oplus.ums.card.middle.auth.AuthManager
import com.oplus.ums.card.middle.auth.AuthManagerImpl
import com.oplus.ums.card.middle.login.LoginManagerHelper
import com.oplus.ums.card.middle.login.LoginService
import com.oplus.ums.card.middle.serverconfig.config.CardCloudConfigProxy
import com.oplus.ums.card.middle.serverconfig.config.CloudConfigProcessor
import com.garsatia.teltavel.foundation.model.BriefServiceInfo
import org.koin.core.module.Module
import org.koin.dsl.binds

/**
 * The caller must pass an argument whose type matches `branch`; a mismatched argument fails the
 * cast with a `ClassCastException` before any work is done.
 */
internal class CardConfigDiLambda(@JvmField val branch: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return when (branch) {
            0 -> {
                (p1 as Module).run {
                    // `binds` adds secondary types to the same singleton, so resolving
                    // `CardConfigManager` or `CardLifecycle` returns the one
                    // `CardConfigurationManager` instance.
                    single { CardConfigurationManager() } binds arrayOf(
                        CardConfigManager::class,
                        CardLifecycle::class
                    )
                    single<AuthManager> { AuthManagerImpl() }
                    // `CachedScanner` and `RpkCachedScanner` are both bound to `CardConfigMarker`
                    // and `CardConfigRepositoryBase`, so Koin's `getAll` on either shared type
                    // returns both scanners.
                    single<CachedScanner>(definition = CachedScannerFactory()) binds arrayOf(
                        CardConfigMarker::class,
                        CardConfigRepositoryBase::class
                    )
                    single<RpkCachedScanner>(definition = RpkCachedScannerFactory()) binds arrayOf(
                        CardConfigMarker::class,
                        CardConfigRepositoryBase::class
                    )
                    // These instances come from definition objects rather than inline lambdas;
                    // Koin calls each one only on the first resolve of its declared type.
                    single<CardConfigMergeable>(definition = LocalRepositoryDefinition())
                    single<CardConfigMerger>(definition = LocalWorkRepositoryDefinition())
                    single<CardConfigCleaner> { EmptyOperationConfigRepository() }
                    single<LoginService> { LoginManagerHelper() }
                    single<CardCheckListener> { CardConfigChecker() }
                    single<EnabledStreamProvider> { SeedingObserverProxy() }
                    single { CardCloudConfigProxy() }
                    single { CloudConfigProcessor() }
                    single<CardSwitchApplier> { StaticProcessor() }
                    // The card resources (previews and icons) that the static processor resolves.
                    single<PreviewCardResourceManager>(definition = LocalCardConfigRepositoryDefinition())
                    // The module-declaration branch returns `Unit` explicitly so that `invoke`
                    // still yields a value of type `Any?`.
                    Unit
                }
            }
            else -> {
                (p1 as BriefServiceInfo).let {
                    // The comparison is exact string equality, so any other id, including a
                    // numerically equal one with leading zeros, yields `false`.
                    it.serviceId == "536879070"
                }
            }
        }
    }
}
