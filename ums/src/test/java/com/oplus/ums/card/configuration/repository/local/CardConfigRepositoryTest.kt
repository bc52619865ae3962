package com.oplus.ums.card.configuration.repository.local

import android.net.Uri
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.ums.stopProgram
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The started program's card configs, through the provider's authority, are published once each of their sources has answered. */
@RunWith(RobolectricTestRunner::class)
// Its own sandbox: the started program signs the account out in process-wide state that other tests read.
@Config(instrumentedPackages = ["com.oplus.ums.card.middle.login"])
class CardConfigRepositoryTest {

    @After
    fun tearDown() = stopProgram()

    @Test
    fun configsArePublishedWhenTheSeedingAndWidgetSourcesFindNothing() {
        val app = RuntimeEnvironment.getApplication()
        val uri = Uri.parse("content://com.oplus.garsatia.ums.card.configuration.provider")
        var status = -1
        val end = System.currentTimeMillis() + 30_000
        while (status != 0 && System.currentTimeMillis() < end) {
            status = app.contentResolver.call(uri, "getCardConfigs", null, null)?.getInt("status") ?: -1
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // 0: fresh configs from the sources, not the stored cache (1) that waits for every source's answer.
        assertEquals(0, status)
    }
}
