/*
 * Tests SettingsPackageReceiver's debounce on the main looper under Robolectric's simulated clock.
 * A replaced-package broadcast for the scene service schedules a sync. A broadcast for another
 * package does not change that schedule. A repeat broadcast pushes the sync back. The sync copies
 * the package's subDomainAuthorizationList meta-data into shared preferences. Timeline: broadcasts
 * at 0 ms and 1500 ms, then the next task is due at 3500 ms. At 3000 ms nothing is stored yet.
 * Once the clock passes 3500 ms, "repayment" appears.
 */
package com.oplus.ums.content.switchs

import android.app.Application
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import com.garsatia.server.common.utils.SharedPrefsUtils
import compat.ReceiverCompat
import context.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsPackageReceiverTest {

    /**
     * An empty string is the default and means no sync has written the value yet.
     */
    private fun stored(app: Application): Any? =
        SharedPrefsUtils.getValue(app, "sceneservice_supportAuthMetaData", "")

    @Test
    fun aBurstOfSceneServiceUpdatesSyncsItsAuthorizationListOnceAfterTwoSeconds() {
        val app = RuntimeEnvironment.getApplication()
        AppContextHolder.init(app)
        val info = PackageInfo().apply {
            packageName = "com.coloros.sceneservice"
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.coloros.sceneservice"
                metaData = Bundle().apply { putString("subDomainAuthorizationList", "repayment") }
            }
        }
        // The installed package supplies the meta-data that the sync later reads.
        shadowOf(app.packageManager).installPackage(info)
        // registered as AppInitTask registers it
        val filter = IntentFilter(Intent.ACTION_PACKAGE_REPLACED).apply { addDataScheme("package") }
        ReceiverCompat.registerReceiver(app, SettingsPackageReceiver(), filter)

        val replaced = Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.coloros.sceneservice"))
        app.sendBroadcast(replaced)
        // This broadcast is for a different package, and the test expects it to leave the schedule
        // unchanged.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.other.app")))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_500))
        app.sendBroadcast(replaced)
        shadowOf(Looper.getMainLooper()).idle()
        // the one sync left is due two seconds after the last broadcast
        assertEquals(SystemClock.uptimeMillis() + 2_000, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime.toMillis())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_500))
        // After 1500 ms more the clock is 500 ms short of the due time, so nothing may be stored
        // yet.
        assertEquals("", stored(app))

        // Another 600 ms passes the due time. The write may finish off the main thread, so the
        // value is polled for up to 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val end = System.currentTimeMillis() + 5_000
        while (stored(app) != "repayment" && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals("repayment", stored(app))
    }
}
