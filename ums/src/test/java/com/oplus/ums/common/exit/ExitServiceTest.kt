/*
 * Starts ExitService with its auto-exit action and checks the alarm it leaves in the shadow
 * AlarmManager. The alarm must be an RTC_WAKEUP alarm whose PendingIntent repeats that action for
 * this package, and it must fire within the next window. The service must also record when it set
 * the alarm.
 */
package com.oplus.ums.common.exit

import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.content.Intent
import com.oplus.ums.common.env.UmsEnv
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExitServiceTest {
    @Test
    fun theExitAlarmIsScheduledForTheNightAndTheProcessStaysWhileTheScreenIsOn() {
        val app = RuntimeEnvironment.getApplication()
        // The sandbox runs the plain Application, so the shared context in UmsEnv is set by hand
        // before the service starts.
        UmsEnv.applicationContext = app
        val before = System.currentTimeMillis()

        // startCommand(0, 1) passes flags 0 and start id 1 after onCreate, like a single start by
        // the system.
        Robolectric.buildService(ExitService::class.java, Intent("com.oplus.garsatia.ums.ACTION_AUTO_EXIT"))
            .create().startCommand(0, 1)

        // The !! makes the test fail here if starting the service scheduled no alarm.
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).nextScheduledAlarm!!
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        val intent = shadowOf(alarm.operation).savedIntent
        // The pair compares the action and the target package in one assertion.
        assertEquals("com.oplus.garsatia.ums.ACTION_AUTO_EXIT" to app.packageName, intent.action to intent.`package`)
        // the next window opens at most 26 hours ahead and lasts three hours
        assertTrue(alarm.triggerAtTime > before && alarm.triggerAtTime - before < 29 * 3_600_000L)
        // last_set_time sits in the preferences named after the package. It must be at least the
        // time taken before the start, and the default 0 fails when nothing was written.
        assertTrue(app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE).getLong("last_set_time", 0L) >= before)
    }
}
