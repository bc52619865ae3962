/*
 * Three unrelated functions share one signature, and caseIndex picks between them. Case 0 fills a
 * Koin Module with the card-configuration singletons, case 1 reads a RawCardConfigPO's priority,
 * and any other index accepts a View and does nothing. In case 0, each interface is bound to one
 * implementation, either through a definition object or through an inline lambda. Koin singles are
 * created lazily on first resolution unless marked otherwise, so the order of the single calls
 * does not decide construction order. Implementations that need collaborators resolve them from
 * the same Koin graph through get().
 */
package com.oplus.ums.card.configuration.di

import android.view.View
import com.oplus.ums.card.configuration.data.CardSwitchingMappingSafeDao
import com.oplus.ums.card.configuration.data.CloudCardConfigSafeDao
import com.oplus.ums.card.configuration.data.DataVersionSafeDao
import com.oplus.ums.card.configuration.data.LocalAppCardSafeDao
import com.oplus.ums.card.configuration.data.LocalRpkCardSafeDao
import com.oplus.ums.card.configuration.data.LocalSeedingCardSafeDao
import com.oplus.ums.card.configuration.data.RestApiService
import com.oplus.ums.card.configuration.repository.cloud.CardSwitchApiService2
import com.oplus.ums.card.configuration.repository.CardConfigRepository2
import com.oplus.ums.card.configuration.data.CardConfigDao
import com.oplus.ums.card.configuration.data.CardConfigDatabase
import com.oplus.ums.card.configuration.data.CardConfigMarker
import com.oplus.ums.card.configuration.data.CardSwitchingMappingDao
import com.oplus.ums.card.configuration.data.LocalAppCardDao
import com.oplus.ums.card.configuration.data.LocalRpkCardDao
import com.oplus.ums.card.configuration.data.RawCardConfigDao
import com.oplus.ums.card.configuration.data.SeedlingCardConfigDao
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.extras.CardConfigDataSource
import com.oplus.ums.card.configuration.repository.CardSwitchingStrategyCache
import com.oplus.ums.card.configuration.repository.CardSwitchingStrategyStore
import com.oplus.ums.card.configuration.repository.cloud.CardSwitchingDataSource
import com.oplus.ums.card.configuration.repository.cloud.CardSwitchingNotifier
import com.oplus.ums.card.configuration.repository.cloud.CloudCardConfigStore
import com.oplus.ums.card.configuration.repository.local.impl.CardConfigDbStatusManager
import com.oplus.ums.card.configuration.repository.local.impl.CardConfigParser
import com.oplus.ums.card.configuration.repository.local.impl.CardConfigParser2
import com.oplus.ums.card.configuration.repository.local.impl.PresetCardConfigLoader
import com.oplus.ums.card.configuration.repository.local.proxy.ContentCardProviderProxy
import com.oplus.ums.card.configuration.repository.local.proxy.OperationWidgetProviderProxy
import com.oplus.ums.card.configuration.repository.local.proxy.QuickAppCardProviderProxy
import com.oplus.ums.card.configuration.repository.local.proxy.SeedingCardProviderProxy
import com.oplus.ums.card.configuration.repository.local.proxy.StaticCardProviderProxy
import org.koin.core.module.Module

/**
 * Groups several functions in one class; [caseIndex] selects the one this instance performs.
 */
public class CardConfigModuleDefinition(val caseIndex: Int) : (Any?) -> Any? {
  override fun invoke(p0: Any?): Any? {
    when (caseIndex) {
      0 -> {
        // Registers all card configuration singletons in the module
        val module = p0 as Module
        module.single<CardConfigDatabase>(definition = CardConfigDatabaseDefinition())
        // A definition class fits here because Koin's Scope.(ParametersHolder) -> T definition
        // type has the same shape as (Scope, ParametersHolder) -> T, which
        // CardConfigSafeDaoFactory implements.
        module.single<CardConfigDao>(definition = CardConfigSafeDaoFactory())
        // Code that injects by interface receives these concrete Safe types. For example,
        // RawCardConfigDao resolves to the cloud config DAO, and CardConfigMarker resolves to the
        // data version DAO.
        module.single<RawCardConfigDao> { CloudCardConfigSafeDao() }
        module.single<LocalAppCardDao> { LocalAppCardSafeDao() }
        module.single<SeedlingCardConfigDao> { LocalSeedingCardSafeDao() }
        module.single<LocalRpkCardDao> { LocalRpkCardSafeDao() }
        module.single<CardSwitchingMappingDao> { CardSwitchingMappingSafeDao() }
        module.single<CardConfigMarker> { DataVersionSafeDao() }
        // get() resolves the constructor argument by type when the loader is first requested, and
        // Koin throws at that point if no matching definition is registered.
        module.single<PresetCardConfigLoader> { PresetCardConfigLoader(get()) }
        // Anything that injects CardSwitchingNotifier receives a RestApiService instance.
        module.single<CardSwitchingNotifier> { RestApiService() }
        module.single<CardSwitchingDataSource>(definition = CardSwitchingApiFactory())
        module.single<CardSwitchApiService2>(definition = RetrofitHelperFactory())
        module.single<CardConfigParser>(definition = LocalRepositoryFactory())
        module.single<CardConfigParser2>(definition = LocalRepositoryImplFactory())
        module.single<CloudCardConfigStore>(definition = CloudCardConfigStoreFactory())
        module.single<CardConfigDbStatusManager>(definition = LocalCacheFactory())
        module.single<OperationWidgetProviderProxy>(definition = OperationWidgetProviderProxyFactory())
        module.single<QuickAppCardProviderProxy>(definition = QuickAppCardProviderProxyFactory())
        module.single<ContentCardProviderProxy>(definition = ContentCardProviderFactory())
        module.single<StaticCardProviderProxy>(definition = StaticCardProviderFactory())
        // These four are built by invoking case 0 of a multi-case definition with null arguments
        // and casting the result, so the cast throws if that case returns another type.
        module.single<SeedingCardProviderProxy> { SeedingCardProviderDefinition(0).invoke(null, null) as SeedingCardProviderProxy }
        module.single<CardConfigRepository2> { CardConfigRepositoryDefinition(0).invoke(null, null) as CardConfigRepository2 }
        module.single<CardConfigDataSource> { CardExtrasDefinition(0).invoke(null, null) as CardConfigDataSource }
        module.single<CardSwitchingStrategyCache> { CardConfigDefinition(0).invoke(null, null) as CardSwitchingStrategyCache }
        module.single<CardSwitchingStrategyStore>(definition = CardSwitchingMappingRepositoryDefinition())
        // Case 0 is used only for its effect on the module, and Unit satisfies the shared Any?
        // return type.
        return Unit
      }
      1 -> {
        // The cast fails if p0 is null or not a RawCardConfigPO, so this case must only receive
        // raw config objects.
        val po = p0 as RawCardConfigPO
        return po.priority
      }
      else -> {
        // The View is only cast, never used, so this branch returns Unit, and the only thing it
        // can do is fail on a non-View argument.
        p0 as View
        return Unit
      }
    }
  }
}
