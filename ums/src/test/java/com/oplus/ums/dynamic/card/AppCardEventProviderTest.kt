package com.oplus.ums.dynamic.card

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ProviderInfo
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import com.oplus.ms.dynamic.manager.IRunningService
import com.oplus.ums.common.env.UmsEnv
import context.AppContextHolder
import com.oplus.ums.dynamic.manager.RunningService
import com.oplus.ums.dynamic.manager.RunningServiceHelper
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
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
class AppCardEventProviderTest {
    private val authority = "com.oplus.garsatia.ums.card.AppCardEventProvider"

    private fun loadReports(): List<String> = ShadowLog.getLogsForTag("OplusTrack").map { it.msg }
        .filter { it.contains("eventId=ums_service_load_status") }

    private fun awaitReports(): List<String> {
        val end = System.currentTimeMillis() + 5_000
        while (loadReports().isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
        return loadReports()
    }

    @Test
    fun aCardsUiEventReachesTheRunningServiceOnlyFromAnAssistantHolder() {
        val app = RuntimeEnvironment.getApplication()
        UmsEnv.applicationContext = app
        AppContextHolder.init(app)
        val intent = Intent("coloros.intent.action.ums.running.server").setPackage(app.packageName)
        val service = Robolectric.buildService(RunningService::class.java, intent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(app, RunningService::class.java), service.onBind(intent)
        )
        Robolectric.buildContentProvider(AppCardEventProvider::class.java)
            .create(ProviderInfo().apply { this.authority = this@AppCardEventProviderTest.authority })
        // The helper is one per process; a new one binds this test's service.
        RunningServiceHelper.instance = null
        // No card is stored, so creating the provider binds nothing; the card host's show does.
        RunningServiceHelper.getInstance().startRunningService()
        shadowOf(Looper.getMainLooper()).idle()
        val extras = Bundle().apply {
            putString("seedling_preserve_key_service_id", "536871060")
            putInt("seedling_preserve_key_version_code", 3)
        }
        ShadowLog.clear()

        // Once bound, the provider hands an event on to the running service within the call: a refused one reaches it not.
        val helper = RunningServiceHelper.getInstance()
        val bound = helper.mRunningService
        val reached = mutableListOf<String>()
        helper.mRunningService = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IRunningService::class.java)) { _, method, _ ->
            reached += method.name; null
        } as IRunningService
        app.contentResolver.call(Uri.parse("content://$authority"), "click", null, extras)
        helper.mRunningService = bound
        assertEquals(emptyList<String>(), reached)

        shadowOf(app).grantPermissions("com.oplus.permission.safe.ASSISTANT")
        app.contentResolver.call(Uri.parse("content://$authority"), "click", null, extras)
        // No upk of the service is installed, so the runtime reports it as not found.
        val report = awaitReports().single()
        assertEquals(true, report.contains("serviceId=536871060") && report.contains("status=-2"))
    }
}
