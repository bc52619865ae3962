/*
 * Checks that the coroutine path fails its task, with error code -1, when the supplier returns
 * null.
 */
package com.oplus.deepthinker.sdk.common.tasks

import java.util.function.Supplier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Tasks run a supplier and complete the task they hand back. */
class TasksTest {

    @Test
    fun aNullResultOnTheCoroutinePathFailsTheTask() {
        // Unconfined starts the coroutine on this thread, so the checks below need no waiting.
        val task = Tasks.executeInCoroutine(CoroutineScope(Dispatchers.Unconfined), Supplier<String?> { null })

        assertTrue(task.isComplete() && task.isFailure())
        assertEquals(-1, task.getErrorCode())
    }
}
