/*
 * Holds the process-wide executors as lazily created singletons and offers helpers that post tasks
 * to them or wrap them as coroutine dispatchers. Most executors come from initializer objects
 * passed to lazy and cast to the expected type, so each is built on first access, not when the
 * object loads. Plain tasks go to cachedExecutor, and delayed tasks go to singleScheduledExecutor.
 */
package com.oplus.ums.common.thread

import app.dispatch.NamedThreadFactory2 as NamedThreadFactory
import com.oplus.ums.card.common.thread.LazyCardInit
import com.oplus.ums.card.configuration.repository.InstanceInitLog
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * 工作线程池
 */
object ThreadPools {
    /**
     * Built by ServiceFactory(0) on first read. The cast is unchecked, so a wrong result type only
     * surfaces when the value is used as an ExecutorService.
     */
    @Suppress("UNCHECKED_CAST")
    val primaryExecutor: ExecutorService by (lazy(ServiceFactory(0)) as Lazy<ExecutorService>)

    @Suppress("UNCHECKED_CAST")
    val singleScheduledExecutor: ScheduledExecutorService by (lazy(InstanceInitLog(1)) as Lazy<ScheduledExecutorService>)

    /**
     * Uses the same initializer and selector as ServiceInitializer's cached pool; this lazy
     * creates the pool once and shares it.
     */
    @Suppress("UNCHECKED_CAST")
    val cachedExecutor: ExecutorService by (lazy(ServiceInitializer(0)) as Lazy<ExecutorService>)

    /**
     * Because this lazy is private, every serialDispatcher call returns the same dispatcher over
     * one single-thread executor. Its tasks therefore run one at a time, in queue order.
     */
    private val serialDispatcherValue: CoroutineDispatcher by lazy { createSingleThreadExecutor().asCoroutineDispatcher() }

    @Suppress("UNCHECKED_CAST")
    val secondaryExecutor: ThreadPoolExecutor by (lazy(LazyCardInit(3)) as Lazy<ThreadPoolExecutor>)

    /**
     * Alias of execute2, so both entry points end on cachedExecutor.
     */
    fun execute(task: Runnable) = execute2(task)

    /**
     * Delays are handled by the scheduled executor, not the cached pool.
     */
    fun schedule(task: Runnable, delay: Long, unit: TimeUnit): ScheduledFuture<*> =
        singleScheduledExecutor.schedule(task, delay, unit)

    /**
     * Wraps cachedExecutor again on each call. The dispatcher objects differ, but they all share
     * the same threads.
     */
    fun backgroundDispatcher(): CoroutineDispatcher = cachedExecutor.asCoroutineDispatcher()

    fun serialDispatcher(): CoroutineDispatcher = serialDispatcherValue

    /**
     * 通用线程池
     */
    fun execute2(task: Runnable) {
        cachedExecutor.execute(task)
    }

    /**
     * 延时任务扔到另外一个线程池处理
     */
    fun executeScheduled(task: Runnable) {
        // Runs the task without delay, but on the scheduled executor rather than the cached pool.
        singleScheduledExecutor.execute(task)
    }

    /**
     * 具有延时功能的，从而可以调用 allowCoreThreadTimeOut（true）
     */
    fun createSingleThreadExecutor(): ThreadPoolExecutor {
        // One worker and at most 100 queued tasks; beyond that, tasks go to DiscardOldestPolicy.
        // The idle thread ends after 120 s, so each call makes a new executor that holds no thread
        // while unused.
        val executor = ThreadPoolExecutor(
            1,
            1,
            120L,
            TimeUnit.SECONDS,
            LinkedBlockingQueue(100),
            NamedThreadFactory("UMSDecisionSingleExecutor"),
            DiscardOldestPolicy(),
        )
        // 允许延时销毁核心线程
        executor.allowCoreThreadTimeOut(true)
        // The caller owns the returned executor. Only the lazy dispatcher keeps a shared instance.
        return executor
    }
}
