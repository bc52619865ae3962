/*
 * Feeds HeadsetStatusObserver decision result lists and reads the "key_start_headset_service"
 * secure setting it drives: 1 once an entry carries the headset entrance bit, and 0 only after
 * message 101, queued about 30 s ahead on HeadsetServiceHandler, runs once that bit is gone.
 */
package com.oplus.garsatia.ums.headset

import android.app.Application
import android.os.Looper
import android.provider.Settings
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.switches.SwitchStatusFull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HeadsetStatusObserverTest {

    @After
    fun tearDown() {
        // These switches and flags live in singletons that outlive the test, so each is put back
        // to its off value.
        SwitchStatusFull.instance.supportFluidSettingsMetaValue = 0
        HeadsetStatusUtils.setStatus(false)
        HeadsetStatusUtils.headsetConnected = false
        HeadsetStatusUtils.fluidRunning = false
    }

    /**
     * Idles the main looper and rereads the setting every 20 ms until it equals expected or 5 s
     * pass, returning the last value (-1 if unset) for the caller to assert.
     */
    private fun startValue(app: Application, expected: Int): Int {
        val end = System.currentTimeMillis() + 5_000
        var value: Int
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
            value = Settings.Secure.getInt(app.contentResolver, "key_start_headset_service", -1)
        } while (value != expected && System.currentTimeMillis() < end)
        return value
    }

    @Test
    fun aHeadsetEntryInTheDecisionResultsStartsTheServiceAndItsLossStopsItLater() {
        val app = RuntimeEnvironment.getApplication()
        UmsEnv.applicationContext = app
        SwitchStatusFull.instance.supportFluidSettingsMetaValue = 1
        HeadsetStatusUtils.setStatus(true)
        HeadsetStatusUtils.headsetConnected = true
        val observer = HeadsetStatusObserver()

        // bit 7 of supportEntry is the headset entrance
        observer.onListChanged(mutableListOf(ResultEntity("weather", supportEntry = 1 shl 7)))
        assertEquals(1, startValue(app, 1))

        // 1 and 128 share no bit, so this list has no headset entrance.
        observer.onListChanged(mutableListOf(ResultEntity("weather", supportEntry = 1)))
        // The loss queues the stop from a background coroutine; the 30 s count starts once it is queued.
        val end = System.currentTimeMillis() + 5_000
        while (!HeadsetServiceHandler.serviceHandler.hasMessages(101) && System.currentTimeMillis() < end) Thread.sleep(10)
        // 29 s of looper time leave the stop pending and the setting at 1; 2 more, 31 in all, let
        // it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29))
        assertTrue(HeadsetServiceHandler.serviceHandler.hasMessages(101))
        assertEquals(1, Settings.Secure.getInt(app.contentResolver, "key_start_headset_service", -1))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(0, startValue(app, 0))
    }
}
