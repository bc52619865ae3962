package com.oplus.ums.card.configuration.repository.local.proxy

import android.app.Application
import com.oplus.ums.card.common.thread.CardThreadHolder
import com.oplus.ums.card.configuration.CloudCardConfigResult
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.di.CardConfigModules
import com.oplus.ums.card.configuration.repository.cloud.CloudCardConfigStore
import com.oplus.ums.card.configuration.repository.startCardConfigKoin
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The content card source publishes the cloud store's content cards, one per type, in the search result area. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ContentCardProviderProxyTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun contentCardsOfTheCloudStoreArePublishedOncePerTypeInArea1() {
        startCardConfigKoin(CardConfigModules.cardConfigModule) {
            single<CloudCardConfigStore> { CloudCardConfigStore() }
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
