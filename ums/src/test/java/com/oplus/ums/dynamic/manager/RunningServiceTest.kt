/*
 * Tests that a bound running service answers permission checks and forwards pushed card data. Each
 * test builds the service, maps its action intent to the service's binder, clears the per-process
 * helper singleton and asks it to bind. It then idles the main looper so the bind completes before
 * anything is asserted. The first test stores one grant, checks three permission lookups and looks
 * for the log line that handing back preview data produces. The second pushes two card updates
 * through the service and reads what the seedling tool logs for each.
 */
package com.oplus.ums.dynamic.manager

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.dynamic.manager.impl.PreviewCallbackImpl
import com.oplus.ums.permission.impl.PermissionStorageImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RunningServiceTest {

    @Test
    fun theAppBindsTheRunningServiceWhichAsksItForAServicesGrantsAndHandsItPreviewData() {
        val app = RuntimeEnvironment.getApplication()
        // Set before the service and helper are built, so the shared environment already holds
        // this test's application when they use it.
        UmsEnv.applicationContext = app
        val intent = Intent("coloros.intent.action.ums.running.server").setPackage(app.packageName)
        val service = Robolectric.buildService(RunningService::class.java, intent).create().get()
        // Robolectric binds nothing by itself; this maps the exact intent to the service's
        // component and to the binder from onBind, so a bindService with that intent receives this
        // service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(app, RunningService::class.java), service.onBind(intent)
        )
        // The helper is one per process; a new one binds this test's service.
        RunningServiceHelper.instance = null
        val helper = RunningServiceHelper.getInstance()
        helper.startRunningService()
        // The connection callback for the bind is delivered through the main looper, so without
        // this idle runningService would still be null at the assertion.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(helper.runningService != null)

        // Only this stored grant makes the lookup below return 1; the other two lookups change the
        // service id or the permission and get -1.
        PermissionStorageImpl.savePermission(8, "536871060", "garsatia.permission.INTERNET")
        assertEquals(1, service.checkPermission("536871060", "garsatia.permission.INTERNET"))
        // Not granted to this service, and not a permission a ULE service may ask for.
        assertEquals(-1, service.checkPermission("536871061", "garsatia.permission.INTERNET"))
        assertEquals(-1, service.checkPermission("536871060", "garsatia.permission.CAMERA"))

        // Clears earlier logs, so that only lines written while the preview data is handed back
        // are searched.
        ShadowLog.clear()
        PreviewCallbackImpl().backPreviewData("536871060", "{}")
        assertTrue(ShadowLog.getLogsForTag("ULEServiceManager").any { it.msg.contains("asyncULEServiceClear:serviceId=536871060") })
    }

    @Test
    fun cardDataThatAUleServicePushesReachesTheSeedlingHostWithItsDataSource() {
        val app = RuntimeEnvironment.getApplication()
        UmsEnv.applicationContext = app
        val intent = Intent("coloros.intent.action.ums.running.server").setPackage(app.packageName)
        val service = Robolectric.buildService(RunningService::class.java, intent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(app, RunningService::class.java), service.onBind(intent)
        )
        // Same reset and bind as the first test, so this service and not one from an earlier test
        // receives the updates.
        RunningServiceHelper.instance = null
        RunningServiceHelper.getInstance().startRunningService()
        shadowOf(Looper.getMainLooper()).idle()
        // Cleared here so that only the two updates below add lines under the tag that is read
        // next.
        ShadowLog.clear()

        // What the ULE service's client hands on: the card, its data and its options.
        service.updateData("{\"seedlingCardId\":\"launcher&1&2&536871060&7\"}", "{\"temp\":21}", "{\"grade\":3}")
        service.updateData("{\"seedlingCardId\":\"launcher&1&2&536871060_ALL\"}", "{\"temp\":22}", null)
        // Each update adds one line under this tag, which is why exactly two messages are
        // expected, in the order the updates were made.
        val sent = ShadowLog.getLogsForTag("SeedlingTool").map { it.msg }
        assertEquals(2, sent.size)
        // Options that name no data source get the app's own package.
        assertTrue(sent[0], sent[0].startsWith("updateData SeedlingCard(launcher&1&2&536871060&7,") &&
            sent[0].contains("dataSourcePkgName=${app.packageName}"))
        // A card id ending in _ALL updates every card of the base id.
        assertTrue(sent[1], sent[1].startsWith("updateAllCardData SeedlingCard(launcher&1&2&536871060,"))
    }
}
