package com.oplus.ums.dynamic.card

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.dynamic.manager.RunningService
import com.oplus.ums.dynamic.manager.RunningServiceHelper
import com.oplus.ums.dynamic.utils.SeedlingCardStore
import context.AppContextHolder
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
class AppCardWidgetProviderTest {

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
    fun aCardTheHostShowsIsRunInTheRunningServiceAndDroppedWhenUnsubscribed() {
        val app = RuntimeEnvironment.getApplication()
        UmsEnv.applicationContext = app
        AppContextHolder.init(app)
        val intent = Intent("coloros.intent.action.ums.running.server").setPackage(app.packageName)
        val service = Robolectric.buildService(RunningService::class.java, intent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(app, RunningService::class.java), service.onBind(intent)
        )
        // The helper is one per process; a new one binds this test's service.
        RunningServiceHelper.instance = null
        val provider = Robolectric.buildContentProvider(AppCardWidgetProvider::class.java).create().get()
        RunningServiceHelper.getInstance().startRunningService()
        shadowOf(Looper.getMainLooper()).idle()
        val cardId = "launcher&1&2&536871060&7"
        val card = SeedlingCard(cardId, "7", pageId = "page", aldeVikCode = 3L)
        val store = SeedlingCardStore.getInstance(app)
        ShadowLog.clear()

        // The host plays its part: it shows the card, then unsubscribes it.
        provider.onShow(app, card)
        assertEquals(true, awaitTrue { countOf(store, cardId) == 1 })
        // No upk of the service is installed, so the main process answers that none is found.
        assertEquals(true, awaitTrue {
            ShadowLog.getLogsForTag("OplusTrack").any {
                it.msg.contains("eventId=ums_service_load_status") && it.msg.contains("serviceId=536871060") &&
                    it.msg.contains("status=-2")
            }
        })

        provider.onUnSubscribed(app, card)
        assertEquals(true, awaitTrue { countOf(store, cardId) == 0 })
    }
}
