/*
 * Checks ItemUpdateSender with a list of two deferreds. Invoking it with index 1 completes the
 * second deferred with the pair of index and item. Index 5 lies beyond the list and is passed over
 * without throwing, and the first deferred stays incomplete.
 */
package com.garsatia.teltavel.main.data

import com.garsatia.teltavel.foundation.model.BizSummary
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.NormalBizItemV2
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import java.util.concurrent.CopyOnWriteArrayList

class ItemUpdateSenderTest {

    @Test
    fun anItemCompletesTheDeferredAtItsIndexAndAMissingIndexIsSkipped() {
        val channels = CopyOnWriteArrayList(listOf(CompletableDeferred<Pair<Int, NormalBizItemV2>>(), CompletableDeferred()))
        val summary = BizSummary("rain", BriefBizType.WEATHER, null, null, 1.0)
        val item = NormalBizItemV2(null, BriefBizType.WEATHER, null, summary, emptyList(), null, null, 0)
        val sender = ItemUpdateSender(channels)
        sender.invoke(1, item)
        sender.invoke(5, item)
        assertFalse(channels[0].isCompleted)
        // await would suspend forever on an incomplete deferred, so this only returns because
        // invoke completed it.
        assertEquals(1 to item, runBlocking { channels[1].await() })
    }
}
