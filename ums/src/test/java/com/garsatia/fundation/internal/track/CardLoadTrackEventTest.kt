/*
 * Checks that a card load track event records its steps and, on failure, fills infoMap with a
 * result, a message and a process_detail string. In that string, steps that share a tens group
 * merge into a range, while a step alone in its group stands by itself.
 */
package com.garsatia.fundation.internal.track

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CardLoadTrackEventTest {

    @Test
    fun failedLoadReportsItsStepsGroupedByTens() {
        val context = RuntimeEnvironment.getApplication()
        val manager = TrackEventManager.getInstance()
        manager.context = context
        val event = manager.getCardLoadEvent(3, 1, "service", 12, 900, 2)

        event.buildEvent(context)
        event.startStep(400, 10)
        event.startStep(400, 11)
        event.startStep(400, 20)
        event.reportFailed(context, "timeout")

        val info = event.infoMap!!
        assertEquals("Failed", info["result"])
        assertEquals("timeout", info["message"])
        val detail = info["process_detail"].toString()
        // The expected text pairs 400 with steps 10 and 11 as [0410-0411], and 400 with step 20 as
        // [0420], the last group.
        assertTrue(detail, detail.contains("[0410-0411]"))
        assertTrue(detail, detail.endsWith("[0420]"))
    }
}
