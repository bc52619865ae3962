package com.oplus.ums.card.configuration.repository.local

import android.content.pm.PackageInfo
import android.net.Uri
import com.oplus.ums.card.configuration.CardConfig
import com.oplus.ums.card.configuration.repository.local.proxy.UmsProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The started program's card configs, through the provider's authority, hold the UMS's seeding cards of installed apps. */
@RunWith(RobolectricTestRunner::class)
// Its own sandbox: the started program signs the account out in process-wide state that other tests read.
@Config(instrumentedPackages = ["com.oplus.ums.card.middle.login"])
class CardConfigRepositoryTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun seedingCardsOfInstalledAppsArePublishedByTheCardConfigurationProvider() {
        val app = RuntimeEnvironment.getApplication()
        listOf("com.oplus.garsatia.ums", "a.pkg").forEach { name ->
            shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = name; longVersionCode = 5 })
        }
        Robolectric.setupContentProvider(UmsProvider::class.java, "com.oplus.garsatia.ums.statictis")
        val uri = Uri.parse("content://com.oplus.garsatia.ums.card.configuration.provider")
        var ids = emptyList<String>()
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            val data = app.contentResolver.call(uri, "getCardConfigs", null, null)?.getParcelableArray("data")
            ids = data.orEmpty().map { (it as CardConfig).serviceId }.filter { it.startsWith("100") }
            if (ids.isNotEmpty()) break
            Thread.sleep(50)
        }
        // b.pkg is not installed: its declared card is left out.
        assertEquals(listOf("1001"), ids)
    }

    @Test
    fun configsArePublishedWhenTheSeedingAndWidgetSourcesFindNothing() {
        val app = RuntimeEnvironment.getApplication()
        val uri = Uri.parse("content://com.oplus.garsatia.ums.card.configuration.provider")
        var status = -1
        val end = System.currentTimeMillis() + 10_000
        while (status != 0 && System.currentTimeMillis() < end) {
            status = app.contentResolver.call(uri, "getCardConfigs", null, null)?.getInt("status") ?: -1
            Thread.sleep(50)
        }
        // 0: fresh configs from the sources, not the stored cache (1) that waits for every source's answer.
        assertEquals(0, status)
    }
}
