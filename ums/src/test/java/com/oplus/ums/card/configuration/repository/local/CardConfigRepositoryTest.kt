package com.oplus.ums.card.configuration.repository.local

import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import com.oplus.ums.card.configuration.CardConfig
import com.oplus.ums.card.configuration.repository.local.proxy.UmsProvider
import com.oplus.ums.stopProgram
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The started program's card configs, through the provider's authority: published once each source has answered, then with the UMS's seeding cards of installed apps. */
@RunWith(RobolectricTestRunner::class)
// Its own sandbox: the started program signs the account out in process-wide state that other tests read.
@Config(instrumentedPackages = ["com.oplus.ums.card.middle.login"])
class CardConfigRepositoryTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = stopProgram()

    /** The provider's answer to getCardConfigs, asked until [done] holds or 30 s pass. */
    private fun configsWhen(done: (Bundle?) -> Boolean): Bundle? {
        val uri = Uri.parse("content://com.oplus.garsatia.ums.card.configuration.provider")
        val end = System.currentTimeMillis() + 30_000
        var result: Bundle? = null
        while (!done(result) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            result = app.contentResolver.call(uri, "getCardConfigs", null, null)
            if (!done(result)) Thread.sleep(50)
        }
        return result
    }

    private fun seedingIds(result: Bundle?) =
        result?.getParcelableArray("data").orEmpty().map { (it as CardConfig).serviceId }.filter { it.startsWith("100") }

    @Test
    fun seedingCardsOfInstalledAppsArePublishedAfterTheSeedlingChangeNotice() {
        // The program has started and each source has answered (a.pkg not installed yet): 0, fresh configs from the
        // sources, not the stored cache (1) that waits for every source's answer.
        assertEquals(0, configsWhen { it?.getInt("status") == 0 }?.getInt("status"))
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "a.pkg"; longVersionCode = 5 })
        Robolectric.setupContentProvider(UmsProvider::class.java, "com.oplus.garsatia.ums.statictis")
        // The seedling host tells of its changed cards; the program reads the UMS's declared cards again.
        app.contentResolver.notifyChange(Uri.parse("content://oplushealth_seedling/card"), null)
        // b.pkg is not installed: its declared card is left out.
        assertEquals(listOf("1001"), seedingIds(configsWhen { seedingIds(it).isNotEmpty() }))
    }
}
