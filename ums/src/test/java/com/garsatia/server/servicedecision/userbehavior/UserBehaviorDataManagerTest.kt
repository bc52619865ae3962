/*
 * Drives UserBehaviorDataManager.userEvent with a batch of user-card events and observes what
 * reaches its uploader. The uploader is replaced by a listener that records the events handed to
 * onDomainsUpdated and notes onRegister. Two latches let the test wait up to five seconds for each
 * callback, since they need not arrive before userEvent returns. Of four events, only weather and
 * travel are expected to be uploaded. The travel event's entryType is expected to come back as
 * feedbackEntry and to trigger a new registration.
 */
package com.garsatia.server.servicedecision.userbehavior

import android.app.Application
import android.content.ContentValues
import android.os.Bundle
import app.event.UserIntentEvent
import com.oplus.ums.common.env.UmsEnv
import context.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The user-card events that a host reports are filtered and handed to the uploader. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserBehaviorDataManagerTest {
    @Test
    fun onlyAllowedEventsThatWereNotRefusedAreUploadedAndAnEntryResendRegistersAgain() {
        val app = RuntimeEnvironment.getApplication()
        AppContextHolder.init(app)
        // Both AppContextHolder and UmsEnv get the Robolectric application, since the manager is
        // reached through each.
        UmsEnv.applicationContext = app
        // Counts down when the filtered events are handed over.
        val uploaded = CountDownLatch(1)
        // Counts down when the listener is asked to register.
        val registered = CountDownLatch(1)
        // Written from the callback and read only after the latch has been awaited.
        var events: List<UserIntentEvent> = emptyList()
        val manager = UserBehaviorDataManager.getInstance()
        // Only onRegister and onDomainsUpdated record anything; the other two callbacks are left
        // empty because the test does not check them.
        manager.uploader = object : UserBehaviorListener {
            override fun onMasterSwitchChanged(switchStatus: Boolean) {}
            override fun onDataChanged(bundle: Bundle, flag: Boolean) {}
            override fun onRegister() = registered.countDown()
            // The list arrives untyped, so it is cast to the event type in order to read serviceId
            // and feedbackEntry.
            override fun onDomainsUpdated(arrayList: ArrayList<*>) {
                @Suppress("UNCHECKED_CAST")
                events = arrayList as List<UserIntentEvent>
                uploaded.countDown()
            }
        }

        // The batch is a JSON array under the batchIntent key. Weather (code 3, ok 1) and travel
        // (code 5, entryType 2) are expected through. News (code 6, ok 0) and music (code 1) are
        // expected to be dropped.
        manager.userEvent(ContentValues().apply {
            put(
                "batchIntent",
                """[{"eventCode":3,"serviceId":"weather","ok":1,"feedbackType":"2","reason":"[]"},
                   {"eventCode":6,"serviceId":"news","ok":0,"feedbackType":"1"},
                   {"eventCode":1,"serviceId":"music"},
                   {"eventCode":5,"serviceId":"travel","entryType":2}]"""
            )
        })

        assertEquals(true, uploaded.await(5, TimeUnit.SECONDS))
        // Order is kept: weather before travel, as in the batch.
        assertEquals(listOf("weather", "travel"), events.map { it.serviceId })
        // Travel's entryType of 2 is carried into feedbackEntry.
        assertEquals(2, events[1].feedbackEntry)
        // Registration is awaited only after the upload, but either order of the two callbacks
        // passes, since each latch is separate.
        assertEquals(true, registered.await(5, TimeUnit.SECONDS))
    }
}
