/*
 * Gives each instance one single-thread executor built with TaskThreadFactory(1). An RxJava
 * scheduler and a coroutine scope both run on that executor, so Rx tasks and coroutines launched
 * in scope share one thread.
 */
package com.oplus.pantanal.ums.cardservice

import com.heytap.nearx.tangramconfig.datasource.task.TaskThreadFactory
import io.reactivex.internal.schedulers.ExecutorScheduler
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher

class ScopedExecutorSchedulerHolder {
    val executor: ExecutorService =
        Executors.newSingleThreadExecutor(TaskThreadFactory(1))
    /**
     * Passing false turns off interruption of this scheduler's workers.
     */
    val scheduler: ExecutorScheduler = ExecutorScheduler(executor, false)
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling its siblings in this scope.
     */
    val scope = CoroutineScope(executor.asCoroutineDispatcher() + SupervisorJob())
}
