/*
 * Gives each instance its own single-thread executor, built with CardServiceThreadFactory,
 * together with an RxJava scheduler over it. Anything scheduled through it runs one task at a time
 * on that thread.
 */
package com.oplus.pantanal.ums.cardservice

import com.oplus.garsatia.ums.cardservice.CardServiceThreadFactory
import io.reactivex.internal.schedulers.ExecutorScheduler
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher

class ExecutorSchedulerWrapper {
    val executor: ExecutorService = Executors.newSingleThreadExecutor(CardServiceThreadFactory())
    /**
     * Passing false turns off interruption of this scheduler's workers.
     */
    val scheduler: ExecutorScheduler = ExecutorScheduler(executor, false)

    init {
        CoroutineScope(executor.asCoroutineDispatcher() + SupervisorJob())
    }
}
