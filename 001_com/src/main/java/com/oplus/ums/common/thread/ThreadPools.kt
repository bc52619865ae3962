package com.oplus.ums.common.thread

import com.oplus.ums.card.common.thread.LazyCardInit
import com.oplus.ums.card.configuration.repository.InstanceInitLog
import com.oplus.pantanal.ums.cardservice.valueobject.oplusHansFreeze.SceneState
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * 工作线程池
 */
object ThreadPools {
    val primaryExecutor by lazy(ServiceFactory(0))

    val scheduledExecutor by lazy(InstanceInitLog(1))

    /**
     * Selector 0 builds a cached thread pool on first access.
     */
    val cachedExecutor by lazy(ServiceInitializer(0))

    val sceneStateValue by lazy(SceneState(3))

    val cardExecutor by lazy(LazyCardInit(3))

    /**
     * 通用线程池
     */
    fun execute2(task: Runnable) {
        (cachedExecutor as ExecutorService).execute(task)
    }

    /**
     * 延时任务扔到另外一个线程池处理
     */
    fun executeScheduled(task: Runnable) {
        // This fails with ClassCastException unless InstanceInitLog(1) yields a
        // ScheduledExecutorService.
        val scheduledExecutor = scheduledExecutor as ScheduledExecutorService
        // Runs the task immediately, with no delay.
        scheduledExecutor.execute(task)
    }

    /**
     * 具有延时功能的，从而可以调用 allowCoreThreadTimeOut（true）
     */
    fun createSingleThreadExecutor(): ThreadPoolExecutor {
        // One worker and at most 100 queued tasks; beyond that, tasks go to RejectedTaskHandler.
        // The idle thread ends after 120 s, so each call makes a new executor that holds no thread
        // while unused.
        val executor = ThreadPoolExecutor(
            1,
            1,
            120L,
            TimeUnit.SECONDS,
            LinkedBlockingQueue(100),
            NamedThreadFactory("UMSDecisionSingleExecutor"),
            RejectedTaskHandler(),
        )
        // 允许延时销毁核心线程
        executor.allowCoreThreadTimeOut(true)
        return executor
    }
}
