/*
 * Gives each instance its own single-thread executor, built with CacheIoThreadFactory, together
 * with an RxJava scheduler over it. Anything scheduled through it runs one task at a time on that
 * thread.
 */
package com.oplus.pantanal.ums.cardservice

import com.oplus.garsatia.ums.cardservice.CacheIoThreadFactory
import io.reactivex.internal.schedulers.ExecutorScheduler
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher

class ExecutorSchedulerHolder {
    val executor: ExecutorService =
        Executors.newSingleThreadExecutor(CacheIoThreadFactory())
    /**
     * Passing false turns off interruption of this scheduler's workers.
     */
    val scheduler: ExecutorScheduler = ExecutorScheduler(executor, false)

    init {
        CoroutineScope(executor.asCoroutineDispatcher() + SupervisorJob())
    }
}
