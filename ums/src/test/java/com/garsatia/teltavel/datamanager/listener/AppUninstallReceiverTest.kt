/*
 * Checks how AppUninstallReceiver drives the DataChangeManager singleton. The receiver is
 * registered for package added and removed broadcasts on the "package" scheme. In the background,
 * the removal of the weather app reaches the listener at once as WEATHER, while a replacing
 * removal and an unrelated package add nothing. In the foreground, an added package causes no
 * immediate change; after onResume and 500 ms of looper time, the listener receives a null
 * business type.
 */
package com.garsatia.teltavel.datamanager.listener

import android.app.Application
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.oplus.ums.common.env.UmsEnv
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppUninstallReceiverTest {
    /**
     * Holds the business types in the order the listener receives them.
     */
    private val changes = mutableListOf<BriefBizType?>()
    private val listener = HealthStateListener { _, bizType -> changes += bizType }

    // the change manager is one for the sandbox: its listener goes with the test
    @After
    fun tearDown() = DataChangeManager.getInstance().unRegisterListener(listener)

    @Test
    fun aWatchedAppsUninstallRefreshesTheBriefAtOnceInTheBackgroundAndOnResumeInTheForeground() {
        val context = RuntimeEnvironment.getApplication()
        UmsEnv.applicationContext = context
        val manager = DataChangeManager.getInstance()
        manager.registerListener(listener)
        // registered as the brief screen registers it
        context.registerReceiver(AppUninstallReceiver(), IntentFilter().apply {
            addAction(Intent.ACTION_PACKAGE_REMOVED)
            addAction(Intent.ACTION_PACKAGE_ADDED)
            addDataScheme("package")
        })

        // Background mode is the case in which a package change is expected to reach the listener
        // right away.
        manager.isBackgroundApp = true
        context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.coloros.weather2")))
        // an upgrade's removal, and an app the brief does not read, change nothing
        context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.heytap.health"))
            .putExtra(Intent.EXTRA_REPLACING, true))
        context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.other")))
        // Broadcasts are delivered on the main looper, so it is run before the changes are
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(BriefBizType.WEATHER), changes)

        manager.isBackgroundApp = false
        context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.heytap.health")))
        shadowOf(Looper.getMainLooper()).idle()
        // Still one entry: in the foreground the package change is not delivered at once.
        assertEquals(1, changes.size)
        manager.onResume()
        // Moves the looper clock forward by 500 ms so that work delayed after onResume can run.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS)
        // The refresh after resume arrives with a null business type.
        assertEquals(listOf(BriefBizType.WEATHER, null), changes)
    }
}
