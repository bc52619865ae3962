/*
 * Exercises MultiConfigManager2, which keeps pushed trace upload tasks and stores them in
 * PreferenceStore under cacheKey as entries joined by '#'. Each test builds a Logger and a manager
 * with the same settings. task makes a DTO whose window ends at the given time and begins 60 s
 * before it. The tests cover dropping an ended task and a repeated add, finding a trace id above
 * the Int range, and a fresh manager finding a task another one added.
 */
package com.heytap.log.config

import android.app.Application
import com.heytap.log.Logger
import com.heytap.log.dto.TraceConfigDto
import com.heytap.log.util.PreferenceStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MultiConfigManager2Test {

    private fun task(id: Long, end: Long) = TraceConfigDto().apply {
        business = "ums"
        traceId = id
        beginTime = end - 60_000L
        endTime = end
    }

    @Test
    fun pushedUploadTasksAreStoredAndExpiredOnesDropped() {
        val logger = Logger(RuntimeEnvironment.getApplication(), Logger.Config().apply { business = "ums" })
        val manager = MultiConfigManager2().apply {
            this.logger = logger
            cacheKey = "push_tasks"
            expiryDelayMs = 1_000L
            pushInfo = ""
        }
        val now = System.currentTimeMillis()

        // Task 1 ended 10 s ago, more than the 1 s expiry delay, so removeExpiredTasks must drop
        // it. Task 2 ends a minute from now.
        manager.addConfig(task(1L, now - 10_000L))
        manager.addConfig(task(2L, now + 60_000L))
        // The same trace id is added twice, yet the store must end with one parseable entry.
        manager.addConfig(task(2L, now + 60_000L))
        manager.removeExpiredTasks()

        assertNull(manager.findByTraceId(1L))
        assertNotNull(manager.findByTraceId(2L))
        val stored = PreferenceStore.getInstance().getString("push_tasks", "")
        // Only pieces that parse are counted, so empty pieces left by the split do not count.
        assertEquals(1, stored.split("#").count { manager.parseTraceConfig(it) != null })
    }

    @Test
    fun aStoredTaskIsFoundByATraceIdBeyondTheIntRange() {
        val logger = Logger(RuntimeEnvironment.getApplication(), Logger.Config().apply { business = "ums" })
        val manager = MultiConfigManager2().apply {
            this.logger = logger
            cacheKey = "push_tasks"
            expiryDelayMs = 1_000L
            pushInfo = ""
        }

        // 5_000_000_000 is above Int.MAX_VALUE (2_147_483_647), so the lookup fails if the id is
        // narrowed to an Int anywhere between add and find.
        manager.addConfig(task(5_000_000_000L, System.currentTimeMillis() + 60_000L))

        assertNotNull(manager.findByTraceId(5_000_000_000L))
    }

    @Test
    fun anAddedTaskIsStillThereAfterARestart() {
        val logger = Logger(RuntimeEnvironment.getApplication(), Logger.Config().apply { business = "ums" })
        fun manager() = MultiConfigManager2().apply {
            this.logger = logger
            cacheKey = "push_tasks"
            expiryDelayMs = 1_000L
            pushInfo = ""
        }

        // The first manager is dropped after adding, so the second can only find id 3 by reading
        // it from the store.
        manager().addConfig(task(3L, System.currentTimeMillis() + 60_000L))

        assertNotNull(manager().findByTraceId(3L))
    }
}
