/*
 * Gives the app a set of shared executors and a main-thread Handler behind static entry points,
 * plus helpers for blocking on an asynchronous result and for read/write locking. A single
 * INSTANCE, built when the companion loads, owns every executor. Each executor is lazy, so no
 * thread pool exists until its run method is first called. None of the run methods returns a
 * Future, so callers cannot wait on or cancel what they submit.
 */
package com.platform.usercenter.common.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.jvm.internal.Ref

class AcThreadPoolUtils {

    private val mainThread: Handler by lazy { Handler(Looper.getMainLooper()) }
    private val ioThread: ExecutorService by lazy { Executors.newCachedThreadPool() }
    /**
     * Sized from the CPU count. With 8 cores, for example, CORE_POOL_SIZE is 9 and MAX_POOL_SIZE
     * is 17, and threads above the core count are dropped after KEEP_ALIVE_TIME seconds idle.
     */
    private val workerThread: ThreadPoolExecutor by lazy {
        ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAX_POOL_SIZE,
            KEEP_ALIVE_TIME,
            TimeUnit.SECONDS,
            LinkedBlockingQueue()
        )
    }
    /**
     * Only one named thread exists, so tasks given to runOnSchedulerThread run one at a time in
     * the order they were submitted.
     */
    private val schedulerThread by lazy {
        Executors.newSingleThreadExecutor {
            Thread(it, "AcAccountSchedulerThread")
        }
    }
    /**
     * Cached pool: an idle thread is reused if there is one, otherwise a new named thread is
     * started for the task.
     */
    private val schedulerCallBackThread by lazy {
        Executors.newCachedThreadPool({
            Thread(it, "schedulerCallBackThread")
        })
    }

    companion object {
        private const val KEEP_ALIVE_TIME: Long = 1
        private val INSTANCE = AcThreadPoolUtils()
        private val CPU_COUNT = Runtime.getRuntime().availableProcessors()
        internal val CORE_POOL_SIZE = CPU_COUNT + 1
        internal val MAX_POOL_SIZE = CPU_COUNT * 2 + 1

        /**
         * 判断当前线程是否是主线程
         */
        @JvmStatic
        val isMainThread: Boolean
            get() = Looper.myLooper() == Looper.getMainLooper()

        /**
         * 在子线程中执行 Runnable
         */
        @JvmStatic
        fun runOnIoThread(runnable: Runnable) {
            INSTANCE.ioThread.execute(runnable)
        }

        /**
         * 在子线程中执行 Runnable
         */
        @JvmStatic
        fun runOnWorkerThread(runnable: Runnable) {
            INSTANCE.workerThread.execute(runnable)
        }

        /**
         * 在主线程中执行 Runnable
         */
        @JvmStatic
        fun runOnMainThread(runnable: Runnable) {
            // On the main thread the runnable runs synchronously before this call returns; from
            // any other thread it is queued on the main Looper and runs later.
            if (isMainThread) {
                runnable.run()
            } else {
                INSTANCE.mainThread.post(runnable)
            }
        }

        /**
         * 在子线程中执行 Runnable
         */
        @JvmStatic
        fun runOnSchedulerThread(runnable: Runnable) {
            INSTANCE.schedulerThread.execute(runnable)
        }

        /**
         * 在子线程中执行 Runnable
         */
        @JvmStatic
        fun runOnSchedulerCallBackThread(runnable: Runnable) {
            INSTANCE.schedulerCallBackThread.execute(runnable)
        }

        /**
         * res.element透传给当前线程，作为当前线程的返回值
         */
        @JvmStatic
        fun <R> runInBlock(timeout: Long, async: (Submitter<R>.() -> Unit)): R? {
            val latch = CountDownLatch(1)
            val res = Ref.ObjectRef<R?>()
            try {
                // res and latch are handed to the submitter so the async block can fill
                // res.element and release the latch while this thread waits on it.
                val runInBlockSubmitter = RunInBlockSubmitter(res, latch)
                async.invoke(runInBlockSubmitter)
                // A timeout of 0 waits with no limit. Otherwise the wait ends after timeout
                // milliseconds and whatever res.element holds then is returned, which is null if
                // nothing was set.
                if (timeout == 0L) {
                    latch.await()
                } else {
                    latch.await(timeout, TimeUnit.MILLISECONDS)
                }
            } catch (e: Exception) {
                // An exception from the block or an interrupted wait is only logged, and the
                // method still returns res.element.
                AcLogUtil.e("AcThreadPoolUtils", "runInBlock error: " + e.message)
            }

            return res.element
        }

        /**
         * 读锁
         * @param lock 锁对象
         * @param action 执行的操作
         * @return 执行的结果
         */
        @JvmStatic
        inline fun <T> readLock(lock: ReentrantReadWriteLock, action: () -> T): T {
            val rl = lock.readLock()
            // The function is inline, so action can return from the caller; the read lock is
            // released in finally even if action throws.
            rl.lock()
            try {
                return action()
            } finally {
                rl.unlock()
            }
        }

        /**
         * 写锁
         * @param lock 锁对象
         * @param action 执行的操作
         * @return 执行的结果
         */
        @JvmStatic
        inline fun <T> writeLock(lock: ReentrantReadWriteLock, action: () -> T): T {
            val rl = lock.readLock()
            // 获取写锁前需要释放所有读锁
            var readCount = 0
            // ReentrantReadWriteLock cannot upgrade a read hold to a write lock, so a thread
            // holding read locks would block forever on wl.lock(), and all of its read holds are
            // released first. If the thread already holds the write lock, the write lock is
            // re-entered and its read holds are kept.
            if (lock.writeHoldCount == 0) {
                readCount = lock.readHoldCount
                for (i in 0 until readCount)
                    rl.unlock()
            }
            val wl = lock.writeLock()
            wl.lock()
            try {
                return action()
            } finally {
                // 重新申请读锁
                for (i in 0 until readCount)
                    // Read holds are taken again while the write lock is still held, which
                    // downgrading permits, so a thread that entered with 2 read holds unlocks 2,
                    // then relocks 2 and leaves with the same count.
                    rl.lock()
                wl.unlock()
            }
        }
    }
}
