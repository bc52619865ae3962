/*
 * Starts the program from the manifest's application, waits for the card service to report itself
 * initialized, and takes its CardDataStore from Koin. A card's UI data is stored under this app's
 * package and read back once the package's version is recorded in the "card_version" preferences.
 * Then the installed package's version is raised, and the same load must return null.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.cachemanager

import com.oplus.garsatia.ums.cardservice.domain.CardDataStore
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.UIData
import garsatia.decision.DecisionCardConfig
import com.oplus.pantanal.ums.cardservice.service.ICardServiceEntry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import com.oplus.ums.stopProgram
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The card cache that the card service starts with: a card's data is kept until its package's version changes. */
@RunWith(RobolectricTestRunner::class)
class CacheManagerImplTest {

    @After
    fun tearDown() = stopProgram()

    @Test
    fun cachedDataOfAnUpdatedPackageIsDropped() {
        val app = RuntimeEnvironment.getApplication()
        // Polls every 20 ms for up to 10 s and returns quietly on timeout, so a slow start shows
        // up as a failing step after it.
        fun await(done: () -> Boolean) {
            val end = System.currentTimeMillis() + 10_000
            while (!done() && System.currentTimeMillis() < end) Thread.sleep(20)
        }
        await { GlobalContext.get().getOrNull<ICardServiceEntry>()?.isInitialed() == true }
        val cache = GlobalContext.get().get<CardDataStore>()
        val card = CardIdentify(7, 3, 1)
        val config = DecisionCardConfig(type = 3, packageName = app.packageName, componentName = "Weather", category = 2)

        cache.storeUiData(app.packageName, card, UIData("21°".toByteArray(), false))
        // stored once the package's version is recorded beside the data
        await { app.getSharedPreferences("card_version", 0).contains(app.packageName) }
        assertEquals("21°", String(cache.loadUiData(card, config)!!.uiData))

        // One more than the recorded version is enough for the cached entry to be dropped.
        val info = app.packageManager.getPackageInfo(app.packageName, 0).apply { longVersionCode += 1 }
        shadowOf(app.packageManager).installPackage(info)
        assertNull(cache.loadUiData(card, config))
    }
}
