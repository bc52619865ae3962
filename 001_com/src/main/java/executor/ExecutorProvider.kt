/*
 * Lazily builds process-wide thread pools and hands them out either as plain executors or as
 * coroutine dispatchers. Each pool is created on first access through by lazy, and each dispatcher
 * function wraps that same executor. Work sent through workDispatcher or sceneDispatcher therefore
 * runs one task at a time, in submission order.
 */
package executor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 提供全局使用的线程池
 *
 */
object ExecutorProvider {
    /**
     * Its single thread is a daemon, so pending scheduled work never keeps the JVM from exiting.
     */
    private val scheduledExecutor by lazy {
        // 创建线程池
        Executors.newSingleThreadScheduledExecutor {
            val t = Thread(it)
            t.isDaemon = true
            t
        }
    }

    /**
     * 单线程线程池
     */
    val singleExecutor: ExecutorService by lazy {
        // 创建线程池
        Executors.newSingleThreadExecutor()
    }

    /**
     * 缓存线程池
     */
    val cachedExecutor: ExecutorService by lazy {
        // 创建线程池
        Executors.newCachedThreadPool()
    }

    private val governDefaultExecutor: ExecutorService by lazy {
        // Grows threads on demand and reuses idle ones; every thread gets the same name and normal
        // priority.
        Executors.newCachedThreadPool { r ->
            Thread(r).apply {
                name = "TeltaVel-ApsGovern"
                priority = Thread.NORM_PRIORITY
            }
        }
    }

    // One thread each for the result caches' work and for the scene results, so their updates
    // stay in order.
    private val workExecutor: ExecutorService by lazy { Executors.newSingleThreadExecutor() }

    private val sceneExecutor: ExecutorService by lazy { Executors.newSingleThreadExecutor() }

    /**
     * Each call returns a new dispatcher wrapper around the same single-thread executor.
     */
    fun workDispatcher(): ExecutorCoroutineDispatcher = workExecutor.asCoroutineDispatcher()

    fun sceneDispatcher(): ExecutorCoroutineDispatcher = sceneExecutor.asCoroutineDispatcher()

    fun getScheduledExecutor(): ExecutorCoroutineDispatcher = scheduledExecutor.asCoroutineDispatcher()

    fun execute(task: Runnable) {
        cachedExecutor.execute(task)
    }

    fun cachedDispatcher(): ExecutorCoroutineDispatcher = cachedExecutor.asCoroutineDispatcher()

    fun governDefaultDispatcher(): ExecutorCoroutineDispatcher {
        return governDefaultExecutor.asCoroutineDispatcher()
    }
}
