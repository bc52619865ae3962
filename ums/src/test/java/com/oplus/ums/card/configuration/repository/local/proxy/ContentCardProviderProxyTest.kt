package com.oplus.ums.card.configuration.repository.local.proxy

import android.app.Application
import androidx.room.Room
import com.oplus.ums.card.common.thread.CardThreadHolder
import com.oplus.ums.card.configuration.CloudCardConfigResult
import com.oplus.ums.card.configuration.data.CardConfigDao
import com.oplus.ums.card.configuration.data.CardConfigDatabase
import com.oplus.ums.card.configuration.data.CloudCardConfigSafeDao
import com.oplus.ums.card.configuration.data.RawCardConfigDao
import com.oplus.ums.card.configuration.data.RestApiService
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.di.CardConfigModules
import com.oplus.ums.card.configuration.di.CardConfigSafeDaoFactory
import com.oplus.ums.card.configuration.di.LocalCacheFactory
import com.oplus.ums.card.configuration.extras.CardConfigDataSource
import com.oplus.ums.card.configuration.extras.CardConfigExtraRepository
import com.oplus.ums.card.configuration.repository.cloud.CardSwitchingNotifier
import com.oplus.ums.card.configuration.repository.cloud.CloudCardConfigStore
import com.oplus.ums.card.configuration.repository.local.impl.CardConfigDbStatusManager
import com.oplus.ums.card.configuration.repository.local.impl.PresetCardConfigLoader
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The content card source publishes the cloud store's content cards, one per type, in the search result area. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ContentCardProviderProxyTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun contentCardsOfTheCloudStoreArePublishedOncePerTypeInArea1() {
        val app = RuntimeEnvironment.getApplication()
        startKoin {
            androidContext(app)
            modules(CardConfigModules.cardConfigModule, module {
                single<CardConfigDatabase> {
                    Room.inMemoryDatabaseBuilder(app, CardConfigDatabase::class.java).allowMainThreadQueries().build()
                }
                single<RawCardConfigDao> { CloudCardConfigSafeDao() }
                single<CardConfigDao>(definition = CardConfigSafeDaoFactory())
                single<CardConfigDbStatusManager>(definition = LocalCacheFactory())
                single<PresetCardConfigLoader> { PresetCardConfigLoader(get()) }
                single<CardSwitchingNotifier> { RestApiService() }
                single<CardConfigDataSource> { CardConfigExtraRepository() }
                single<CloudCardConfigStore> { CloudCardConfigStore() }
            })
        }
        val store = get<CloudCardConfigStore>(CloudCardConfigStore::class.java)
        val cards = listOf(
            RawCardConfigPO(type = 7, category = 3, displayArea = 2, priority = 1),
            RawCardConfigPO(type = 7, category = 3, displayArea = 1, priority = 2),
            RawCardConfigPO(type = 8, category = 1),
            RawCardConfigPO(type = 9, category = 3, displayArea = 2),
        )
        store.publishResult(CloudCardConfigResult.Success(cards), null, true)
        val deadline = System.currentTimeMillis() + 5000
        while (store.loadCardConfigs().size != cards.size && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        // Holds the proxy's dispatcher until the subscriber is in place.
        val gate = CountDownLatch(1)
        get<CardThreadHolder>(CardThreadHolder::class.java).getDispatcher().scheduleDirect { gate.await() }
        val observer = ContentCardProviderProxy().observeCards().test()
        gate.countDown()
        observer.awaitCount(1, { }, 5000)
        val published = observer.values().single()
        assertEquals(listOf(7, 9), published.map { it.type }.sorted())
        assertEquals(listOf(1, 1), published.map { it.displayArea })
    }
}
