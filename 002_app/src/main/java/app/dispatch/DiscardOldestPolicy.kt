/*
 * Handles tasks a saturated pool rejects: unless the executor is shut down, it logs, discards the
 * head of the queue and resubmits the rejected task; after shutdown the task is silently dropped.
 */
package app.dispatch

import com.oplus.seedling.common.log.SDPLog
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadPoolExecutor

internal class DiscardOldestPolicy : RejectedExecutionHandler {
    override fun rejectedExecution(runnable: Runnable?, executor: ThreadPoolExecutor?) {
        if (executor != null && !executor.isShutdown) {
            SDPLog.e(logTag, "rejectedExecution r:$runnable")
            // Drops the oldest queued task to make room for the rejected one
            executor.queue.poll()
            executor.execute(runnable)
        }
    }

    companion object {
        private const val logTag = "CaCheDiscardOldestPolicy"
    }
}
