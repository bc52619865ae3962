/*
 * Tests that a card click sent to AppCardEventProvider reaches the service only when the caller
 * holds the assistant permission. A running service is started and a version 5 upk for service
 * 536871077 is installed. A click without the permission leaves nothing bound. With the permission
 * granted, the click is logged once by the service, and a load-status report with status=0 is
 * logged. tearDown stops the program and drops the deployed upk store and its database.
 */
package com.oplus.ums.dynamic.card

import android.net.Uri
import android.os.Bundle
import android.os.Looper
import com.oplus.ums.dynamic.manager.RunningServiceHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Started with the program (UmsApplication from the manifest); a card's click calls the provider's authority. */
@RunWith(RobolectricTestRunner::class)
class AppCardEventProviderTest {
    /**
     * Holds the generated upk file, which JUnit deletes after each test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private val uri = Uri.parse("content://com.oplus.garsatia.ums.card.AppCardEventProvider")

    @After
    fun tearDown() = stopProgramAndDropUpks()

    /**
     * Only ule_service log messages that begin with onUIEvent count as events delivered to the
     * service.
     */
    private fun uiEvents() = ShadowLog.getLogsForTag("ule_service").map { it.msg }.filter { it.startsWith("onUIEvent") }

    @Test
    fun aCardsUiEventReachesItsLoadedServiceOnlyFromAnAssistantHolder() {
        val app = RuntimeEnvironment.getApplication()
        startRunningServiceAndInstallUpk(app, folder, "536871077", 5L)
        val extras = Bundle().apply {
            putString("seedling_preserve_key_service_id", "536871077")
            // The service id and version match the upk installed above, so the loaded service is
            // the one installed.
            putInt("seedling_preserve_key_version_code", 5)
        }
        // Clears earlier logs so the counts below see only this test's clicks.
        ShadowLog.clear()

        // Refused: nothing is bound and no event reaches a service.
        app.contentResolver.call(uri, "click", null, extras)
        // Runs any main-thread work the click posted before checking that nothing was bound.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(RunningServiceHelper.getInstance().runningService)

        shadowOf(app).grantPermissions("com.oplus.permission.safe.ASSISTANT")
        app.contentResolver.call(uri, "click", null, extras)
        // The event's service is loaded in the engine and takes the event.
        assertTrue(runUntil { uiEvents().isNotEmpty() })
        // Exactly one click event is logged, so the refused call delivered none.
        assertEquals(1, uiEvents().count { it.startsWith("onUIEvent event = click") })
        assertTrue(ShadowLog.getLogsForTag("OplusTrack").any {
            it.msg.contains("eventId=ums_service_load_status") && it.msg.contains("serviceId=536871077") && it.msg.contains("status=0")
        })
    }
}
