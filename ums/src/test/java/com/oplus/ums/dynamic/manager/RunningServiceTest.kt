package com.oplus.ums.dynamic.manager

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.oplus.ms.dynamic.manager.IRemoteCallback
import com.oplus.ms.dynamic.manager.IRunningService
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.dynamic.manager.impl.PreviewCallbackImpl
import com.oplus.ums.permission.impl.PermissionStorageImpl
import com.oplus.ums.dynamic.utils.SeedlingCardStore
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
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RunningServiceTest {

    private fun awaitTrue(check: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 5_000
        while (!check() && System.currentTimeMillis() < end) Thread.sleep(20)
        return check()
    }

    // Room refuses queries on the main thread, which the test runs on.
    private fun countOf(store: SeedlingCardStore, seedlingCardId: String): Int {
        var count = -1
        Thread { count = store.queryCardCount(seedlingCardId) }.apply { start(); join() }
        return count
    }

    @Test
    fun aShownCardIsStoredItsUpkAskedOfTheMainProcessAndDroppedWhenUnsubscribed() {
        val app = RuntimeEnvironment.getApplication()
        UmsEnv.applicationContext = app
        val intent = Intent("coloros.intent.action.ums.running.server").setPackage(app.packageName)
        val service = Robolectric.buildService(RunningService::class.java, intent).create().get()
        val binder = IRunningService.Stub.asInterface(service.onBind(intent))
        val asked = CopyOnWriteArrayList<String>()
        binder.register(object : IRemoteCallback.Stub() {
            override fun updateData(seedlingCardInfo: String, data: String?, option: String?) = Unit
            override fun checkPermission(serviceId: String, permissionName: String) = -1
            override fun getUpkPath(serviceId: String, aldeVikCode: Long): String? {
                asked.add("$serviceId@$aldeVikCode")
                return null
            }
        })
        val store = SeedlingCardStore.getInstance(app)

        binder.asyncCardShow("536871060", "card-1", "page", 3L)
        assertEquals(true, awaitTrue { asked.isNotEmpty() })
        assertEquals(listOf("536871060@3"), asked)
        assertEquals(true, awaitTrue { countOf(store, "card-1") == 1 })
        // No upk was found, so no service is loaded and a second show asks again.
        assertEquals(null, service.runningManager.getRunningCache().getULEService("536871060"))

        binder.asyncUnSubscribed("536871060", "card-1", "page")
        assertEquals(true, awaitTrue { countOf(store, "card-1") == 0 })
    }

    @Test
    fun theAppBindsTheRunningServiceWhichAsksItForAServicesGrantsAndHandsItPreviewData() {
        val app = RuntimeEnvironment.getApplication()
        UmsEnv.applicationContext = app
        val intent = Intent("coloros.intent.action.ums.running.server").setPackage(app.packageName)
        val service = Robolectric.buildService(RunningService::class.java, intent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(app, RunningService::class.java), service.onBind(intent)
        )
        // The helper is one per process; a new one binds this test's service.
        RunningServiceHelper.instance = null
        val helper = RunningServiceHelper.getInstance()
        helper.startRunningService()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(helper.runningService != null)

        PermissionStorageImpl.savePermission(8, "536871060", "garsatia.permission.INTERNET")
        assertEquals(1, service.checkPermission("536871060", "garsatia.permission.INTERNET"))
        // Not granted to this service, and not a permission a ULE service may ask for.
        assertEquals(-1, service.checkPermission("536871061", "garsatia.permission.INTERNET"))
        assertEquals(-1, service.checkPermission("536871060", "garsatia.permission.CAMERA"))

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
        RunningServiceHelper.instance = null
        RunningServiceHelper.getInstance().startRunningService()
        shadowOf(Looper.getMainLooper()).idle()
        ShadowLog.clear()

        // What the ULE service's client hands on: the card, its data and its options.
        service.updateData("{\"seedlingCardId\":\"launcher&1&2&536871060&7\"}", "{\"temp\":21}", "{\"grade\":3}")
        service.updateData("{\"seedlingCardId\":\"launcher&1&2&536871060_ALL\"}", "{\"temp\":22}", null)
        val sent = ShadowLog.getLogsForTag("SeedlingTool").map { it.msg }
        assertEquals(2, sent.size)
        // Options that name no data source get the app's own package.
        assertTrue(sent[0], sent[0].startsWith("updateData SeedlingCard(launcher&1&2&536871060&7,") &&
            sent[0].contains("dataSourcePkgName=${app.packageName}"))
        // A card id ending in _ALL updates every card of the base id.
        assertTrue(sent[1], sent[1].startsWith("updateAllCardData SeedlingCard(launcher&1&2&536871060,"))
    }
}
