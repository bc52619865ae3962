/*
 * Checks the quick-app card source end to end. Koin is started with the card config graph plus a
 * quick-app DAO, parser, switching cache and cloud store, two cloud cards are stored, and the
 * engine flag is forced on. A scan result is then pushed into the RpkCachedScanner subject. The
 * first list the proxy publishes must hold only the type 11 card, with the local query added to
 * its url and midcard turned into allInOne. The engine flag is restored in finally because it is
 * held outside this test.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import android.app.Application
import com.oplus.ums.card.configuration.CloudCardConfigResult
import com.oplus.ums.card.configuration.data.LocalRpkCardDao
import com.oplus.ums.card.configuration.data.LocalRpkCardSafeDao
import com.oplus.ums.card.configuration.data.entity.RpkLocalCardConfig
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.di.CardConfigDefinition
import com.oplus.ums.card.configuration.di.CardConfigDiModule
import com.oplus.ums.card.configuration.di.CardConfigModules
import com.oplus.ums.card.configuration.repository.CardSwitchingStrategyCache
import com.oplus.ums.card.configuration.repository.cloud.CloudCardConfigStore
import com.oplus.ums.card.configuration.repository.local.impl.CardConfigParser2
import com.oplus.ums.card.configuration.repository.local.impl.RpkCachedScanner
import com.oplus.ums.card.configuration.repository.startCardConfigKoin
import com.oplus.ums.card.middle.quickapp.QuickAppUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The quick-app card source merges a quick-app card that the engine's scan found with the cloud's card of its type:
 * the cloud's card url takes the local query, and a mid card's url is switched to the all-in-one card.
 */
@RunWith(RobolectricTestRunner::class)
// Its own sandbox (its own instrumented package), as StaticCardProviderProxyTest: the source binds process-wide
// helpers to this test's Koin.
@Config(application = Application::class, instrumentedPackages = ["com.oplus.ums.card.configuration.repository.local.impl"])
class QuickAppCardProviderProxyTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun scannedQuickAppCardIsMergedIntoTheCloudCardOfItsType() {
        startCardConfigKoin(CardConfigModules.cardConfigModule, CardConfigDiModule.module) {
            single<LocalRpkCardDao> { LocalRpkCardSafeDao() }
            single<CardConfigParser2> { CardConfigParser2() }
            single<CardSwitchingStrategyCache> { CardConfigDefinition(0).invoke(null, null) as CardSwitchingStrategyCache }
            single<CloudCardConfigStore> { CloudCardConfigStore() }
        }
        val store = get<CloudCardConfigStore>(CloudCardConfigStore::class.java)
        val cards = listOf(
            RawCardConfigPO(type = 11, category = 1, packageName = "q.pkg", componentName = "q.Card",
                instantCardUrl = "hap://card/com.oppoopen.apptipcard/cards/midcard?a=1"),
            RawCardConfigPO(type = 12, category = 2),
        )
        store.publishResult(CloudCardConfigResult.Success(cards), null, true)
        // Storing does not finish at once, so the test polls for up to 5 s until both cards read
        // back and the proxy starts with the full cloud list.
        val deadline = System.currentTimeMillis() + 5000
        while (store.loadCardConfigs().size != cards.size && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        // The device has the quick-app engine.
        val hadEngine = QuickAppUtils.lazyPrimary.value.getAndSet(true)
        try {
            val proxy = QuickAppCardProviderProxy()
            proxy.init()
            // Subscribes before the scan is pushed, so the first published list is caught.
            val observer = proxy.observeCards().test()
            val scanned = RpkLocalCardConfig(type = 11, packageName = "q.pkg", componentName = "q.Card", path = "hap://local?b=2")
            get<RpkCachedScanner>(RpkCachedScanner::class.java).configsSubject.onNext(listOf(scanned))
            observer.awaitCount(1, { }, 5000)
            // single() fails unless exactly one card was published; the type 12 cloud card, which
            // no scan matches, is not in the list.
            val published = observer.values().first().single()
            assertEquals(11, published.type)
            // The cloud url's midcard path with a=1 becomes allInOne, and the scanned path's query
            // b=2 is appended after it, giving a=1&b=2.
            assertEquals("hap://card/com.oppoopen.apptipcard/cards/allInOne?a=1&b=2", published.instantCardUrl)
        } finally {
            QuickAppUtils.lazyPrimary.value.set(hadEngine)
        }
    }
}
