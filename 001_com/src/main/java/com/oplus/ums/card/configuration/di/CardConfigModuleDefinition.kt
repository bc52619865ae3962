package com.oplus.ums.card.configuration.di

import android.view.View
import com.oplus.garsatia.ums.cardservice.di.CardConfigMarkerFactory
import com.oplus.garsatia.ums.cardservice.di.CardSwitchingMappingDaoFactory
import com.oplus.garsatia.ums.cardservice.di.CardSwitchingNotifierFactory
import com.oplus.garsatia.ums.cardservice.di.LocalAppCardDaoFactory
import com.oplus.garsatia.ums.cardservice.di.LocalCardRepositoryFactory
import com.oplus.garsatia.ums.cardservice.di.LocalRpkCardDaoFactory
import com.oplus.garsatia.ums.cardservice.di.PresetCardConfigLoaderFactory
import com.oplus.garsatia.ums.cardservice.di.SeedlingCardConfigDaoFactory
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
import com.oplus.ums.card.configuration.repository.CardConfigRepository2
import com.oplus.ums.card.configuration.repository.CardSwitchingStrategyCache
import com.oplus.ums.card.configuration.repository.CardSwitchingStrategyStore
import com.oplus.ums.card.configuration.repository.cloud.CardSwitchingApiService2
import com.oplus.ums.card.configuration.repository.cloud.CardSwitchingDataSource
import com.oplus.ums.card.configuration.repository.cloud.CardSwitchingNotifier
import com.oplus.ums.card.configuration.repository.cloud.CloudCardConfigStore
import com.oplus.ums.card.configuration.repository.local.impl.CardConfigDbStatusManager
import com.oplus.ums.card.configuration.repository.local.impl.CardConfigParser
import com.oplus.ums.card.configuration.repository.local.impl.CardConfigParser2
import com.oplus.ums.card.configuration.repository.local.impl.LocalCardConfigRepository
import com.oplus.ums.card.configuration.repository.local.impl.LocalCardRepositoryImpl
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
  /**
   * Dispatches on caseIndex; each case casts its argument to the one type it expects, so a wrong
   * argument fails with ClassCastException.
   */
  override fun invoke(p0: Any?): Any? {
    when (caseIndex) {
      0 -> {
        // Registers all card configuration singletons in the module
        val module = p0 as Module
        // Database comes first so the DAO definitions below are available; Koin singles are
        // created lazily on first get, so registration order alone does not force creation order.
        module.single<CardConfigDatabase>(definition = CardConfigDatabaseFactory())
        // Registered under the CardConfigDao type, so any get of CardConfigDao receives a
        // CardConfigSafeDao instance.
        module.single<CardConfigDao>(definition = CardConfigSafeDaoFactory())
        // The number passed to each factory picks which of its cases runs; changing it changes
        // what the definition builds, not just a label.
        module.single<RawCardConfigDao>(definition = RawCardConfigDaoFactory(0))
        module.single<LocalAppCardDao>(definition = LocalAppCardDaoFactory(1))
        module.single<SeedlingCardConfigDao>(definition = SeedlingCardConfigDaoFactory(1))
        module.single<LocalRpkCardDao>(definition = LocalRpkCardDaoFactory(1))
        module.single<CardSwitchingMappingDao>(definition = CardSwitchingMappingDaoFactory(1))
        module.single<CardConfigMarker>(definition = CardConfigMarkerFactory(1))
        module.single<PresetCardConfigLoader>(definition = PresetCardConfigLoaderFactory(1))
        module.single<CardSwitchingNotifier>(definition = CardSwitchingNotifierFactory(1))
        module.single<CardSwitchingDataSource>(definition = CardSwitchingDataSourceFactory())
        module.single<CardSwitchingApiService2>(definition = CardSwitchingApiServiceFactory())
        module.single<CardConfigParser>(definition = CardConfigParserFactory())
        module.single<CardConfigParser2>(definition = CardConfigParser2Factory())
        module.single<CloudCardConfigStore>(definition = CloudCardConfigStoreFactory())
        module.single<CardConfigDbStatusManager>(definition = CardConfigDbStatusManagerFactory())
        module.single<OperationWidgetProviderProxy>(definition = OperationWidgetProviderFactory())
        module.single<QuickAppCardProviderProxy>(definition = QuickAppCardProviderFactory())
        module.single<ContentCardProviderProxy>(definition = ContentCardProviderFactory())
        module.single<StaticCardProviderProxy>(definition = StaticCardProviderFactory())
        // Registering two definitions for the same type in one module would let the later one
        // override or conflict, so each type appears once here.
        module.single<SeedingCardProviderProxy>(definition = SeedingCardProviderFactory(0))
        module.single<CardConfigRepository2>(definition = CardConfigRepositoryFactory(0))
        module.single<CardConfigDataSource>(definition = CardConfigDataSourceFactory(0))
        module.single<CardSwitchingStrategyCache>(definition = CardSwitchingStrategyCacheFactory(0))
        module.single<CardSwitchingStrategyStore>(definition = CardSwitchingStrategyStoreFactory())
        module.single<LocalCardConfigRepository>(definition = LocalCardConfigRepositoryFactory())
        // Bound to the concrete LocalCardRepositoryImpl type, so callers must request that type
        // rather than an interface.
        module.single<LocalCardRepositoryImpl>(definition = LocalCardRepositoryFactory(1))
        // Returns Unit because this case is used as a module-building lambda whose result is
        // ignored.
        return Unit
      }
      // Case 1 extracts the priority of a RawCardConfigPO, which suits use as a sort or comparison
      // key.
      1 -> {
        val po = p0 as RawCardConfigPO
        return po.priority
      }
      else -> {
        // The cast only checks that the argument is a View; nothing else is done with it and Unit
        // is returned.
        p0 as View
        return Unit
      }
    }
  }
}
