package com.oplus.ums.card.configuration.repository.local.proxy

import android.app.Application
import com.oplus.ums.card.configuration.CloudCardConfigResult
import com.oplus.ums.card.configuration.data.LocalAppCardDao
import com.oplus.ums.card.configuration.data.LocalAppCardSafeDao
import com.oplus.ums.card.configuration.data.entity.AppLocalCardConfig
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.di.CardConfigDefinition
import com.oplus.ums.card.configuration.di.CardConfigDiModule
import com.oplus.ums.card.configuration.di.CardConfigModules
import com.oplus.ums.card.configuration.repository.CardSwitchingStrategyCache
import com.oplus.ums.card.configuration.repository.cloud.CloudCardConfigStore
import com.oplus.ums.card.configuration.repository.local.impl.CachedScanner
import com.oplus.ums.card.configuration.repository.local.impl.CardConfigParser
import com.oplus.ums.card.configuration.repository.startCardConfigKoin
import com.oplus.ums.card.middle.serverconfig.ConfigChangeListener
import com.oplus.ums.card.middle.serverconfig.ServerConfigProvider
import io.reactivex.observers.TestObserver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The static card source publishes a cloud app card once an app on the device declares it, with the app's texts. */
@RunWith(RobolectricTestRunner::class)
// Its own sandbox (the instrumented package sets it apart): the card scan that the source starts binds the
// process-wide helpers (CommonUtils, FeatureOption) to this test's Koin.
@Config(application = Application::class, instrumentedPackages = ["com.oplus.ums.card.configuration.repository.local.proxy"])
class StaticCardProviderProxyTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun cloudAppCardIsPublishedOnlyWhenAnInstalledAppDeclaresIt() {
        val observer = startWithCloudCards()
        val declared = AppLocalCardConfig.Builder().apply {
            type = 5
            packageName = "a.pkg"
            componentName = "a.Card"
            name = "local"
        }.build()
        get<CachedScanner>(CachedScanner::class.java).configSubject.onNext(listOf(declared))
        observer.awaitCount(1, { }, 5000)
        val published = observer.values().first()
        assertEquals(listOf(5), published.map { it.type })
        assertEquals("a.pkg", published.single().packageName)
        // The cloud card is not a guaranteed one, so its own text stays.
        assertEquals("cloud", published.single().name)
    }

    /** The cloud's card priority policy ends with ';': its last, empty group is left out and the source still publishes. */
    @Test
    fun aPriorityPolicyEndingInASemicolonStillLetsTheSourcePublish() {
        val observer = startWithCloudCards(policy = "28:11,10;")
        scanned(declared(5, "a.pkg", "a.Card"))
        observer.awaitCount(1, { }, 5000)
        assertEquals(listOf(5), observer.values().first().map { it.type })
    }

    /** A later scan that adds a card publishes a new list; the list published before keeps its cards. */
    @Test
    fun aPublishedListStaysAsItWasWhenALaterScanAddsACard() {
        val observer = startWithCloudCards()
        scanned(declared(5, "a.pkg", "a.Card"))
        observer.awaitCount(1, { }, 5000)
        scanned(declared(5, "a.pkg", "a.Card"), declared(6, "b.pkg", "b.Card"))
        observer.awaitCount(2, { }, 5000)
        assertEquals(listOf(5, 6), observer.values()[1].map { it.type }.sorted())
        assertEquals(listOf(5), observer.values()[0].map { it.type })
    }

    /**
     * The cloud cards stored (every test stores the same: the sandbox's cloud table stays the first test's), with [policy]
     * as the cloud's card priority policy, and the source started.
     */
    private fun startWithCloudCards(policy: String? = null): TestObserver<MutableList<RawCardConfigPO>> {
        startCardConfigKoin(CardConfigModules.cardConfigModule, CardConfigDiModule.module) {
            single<LocalAppCardDao> { LocalAppCardSafeDao() }
            single<CardConfigParser> { CardConfigParser() }
            single<CardSwitchingStrategyCache> { CardConfigDefinition(0).invoke(null, null) as CardSwitchingStrategyCache }
            single<CloudCardConfigStore> { CloudCardConfigStore() }
            if (policy != null) single<ServerConfigProvider> { CloudSettings(policy) }
        }
        val store = get<CloudCardConfigStore>(CloudCardConfigStore::class.java)
        val cards = listOf(
            RawCardConfigPO(type = 5, category = 2, packageName = "a.pkg", componentName = "a.Card", name = "cloud"),
            RawCardConfigPO(type = 6, category = 2, packageName = "b.pkg", componentName = "b.Card"),
            RawCardConfigPO(type = 7, category = 3),
        )
        store.publishResult(CloudCardConfigResult.Success(cards), null, true)
        val deadline = System.currentTimeMillis() + 5000
        while (store.loadCardConfigs().size != cards.size && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        return StaticCardProviderProxy().observeCards().test()
    }

    private fun declared(type: Int, packageName: String, componentName: String) = AppLocalCardConfig.Builder().also {
        it.type = type
        it.packageName = packageName
        it.componentName = componentName
    }.build()

    /** The app card scan's result, as the scanner publishes it. */
    private fun scanned(vararg configs: AppLocalCardConfig) =
        get<CachedScanner>(CachedScanner::class.java).configSubject.onNext(configs.toList())

    /** The cloud settings: the card priority policy is [policy], every other value its default. */
    private class CloudSettings(private val policy: String) : ServerConfigProvider {
        override fun getInt(i: Int, str: String, str2: String) = i
        override fun getStringValue() = policy
        override fun isAvailable() = false
        override fun registerListener(configChangeListener: ConfigChangeListener) = Unit
        override fun getString(str: String, str2: String): String? = null
    }
}
