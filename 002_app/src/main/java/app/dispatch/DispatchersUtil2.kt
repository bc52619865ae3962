/*
 * Supplies the coroutine dispatchers for card serving, card loading and I/O, each created lazily
 * on first request and reused afterwards. Card serving runs on one named thread. Card loading and
 * I/O each get their own bounded pool, which drops its oldest queued task when full. release()
 * closes only the card-server dispatcher and the disk-I/O executor inside androidx
 * ArchTaskExecutor, leaving both pools and Dispatchers.Default running.
 */
package app.dispatch

import android.annotation.SuppressLint
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.DefaultTaskExecutor
import com.oplus.seedling.common.CpuUtils
import com.oplus.seedling.common.log.SDPLog
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren

object DispatchersUtil2 {

    private const val logTag = "DispatchersUtil"

    /**
     * Default lazy mode is synchronized, so concurrent first callers share one instance; after
     * release() this still returns the closed dispatcher.
     */
    private val cardServerDispatcher: ExecutorCoroutineDispatcher by lazy {
        createCardServerDispatcher()
    }

    private fun createCardServerDispatcher(): ExecutorCoroutineDispatcher {
        return createSingleDispatcher("sdp_card_server")
    }

    private val ioDispatcher by lazy {
        createIoDispatcher()
    }

    private fun createIoDispatcher(): ExecutorCoroutineDispatcher {
        return createMultipleDispatcher("sdp_io")
    }

    @JvmStatic
    private fun createMultipleDispatcher(threadName: String): ExecutorCoroutineDispatcher {
        val cpuNumbers: Int = CpuUtils.getCpuCount()
        SDPLog.i(
            logTag,
            "createMultipleDispatcher corePoolSize:$cpuNumbers, threadName:$threadName"
        )
        // With 8 CPUs the pool has 2 core threads, at most 16, and a 120 s idle timeout. Extra
        // threads start only once 200 tasks are queued; with all 16 busy and the queue full,
        // DiscardOldestPolicy drops the oldest queued task.
        val executor = ThreadPoolExecutor(
            2,
            cpuNumbers * 2,
            120L,
            TimeUnit.SECONDS,
            LinkedBlockingQueue(200),
            NamedThreadFactory2(threadName),
            DiscardOldestPolicy()
        )
        // Lets the 2 core threads also exit after 120 s idle, so an unused pool holds no threads.
        executor.allowCoreThreadTimeOut(true)
        return executor.asCoroutineDispatcher()
    }

    @JvmStatic
    private fun createSingleDispatcher(threadName: String): ExecutorCoroutineDispatcher {
        // Tasks run one at a time in submission order on a thread named exactly threadName.
        val executor = Executors.newSingleThreadExecutor {
            run {
                createThread(
                    threadName, it
                )
            }
        }
        return executor.asCoroutineDispatcher()
    }

    private fun createThread(
        threadName: String, runnable: Runnable
    ): Thread {
        return Thread(
            runnable, threadName
        )
    }

    private fun obtainIoDispatcher(): CoroutineDispatcher {
        return ioDispatcher
    }

    private fun obtainCardServerDispatcher(): ExecutorCoroutineDispatcher {
        return this.cardServerDispatcher
    }

    private fun obtainCardLoadDispatcher(): CoroutineDispatcher {
        return this.cardLoadDispatcher
    }

    private val cardLoadDispatcher by lazy {
        createCardLoadDispatcher()
    }

    private fun createCardLoadDispatcher(): ExecutorCoroutineDispatcher {
        return createMultipleDispatcher("sdp_card_load")
    }

    @JvmStatic
    private fun cancelAndCloseDispatcher(
        par: CoroutineDispatcher
    ) {
        // Each step has its own runCatching, so a failure is logged and the later steps still run;
        // the cast before close() throws for a dispatcher not backed by an executor.
        kotlin.runCatching {
            SDPLog.d(logTag, "cancelChildren $par")
            par.cancelChildren()
        }.onFailure {
            SDPLog.d(logTag, "cancelChildren fail ${it.message}")
        }
        kotlin.runCatching {
            SDPLog.d(logTag, "cancel $par")
            par.cancel()
        }.onFailure {
            SDPLog.d(logTag, "cancel fail ${it.message}")
        }
        kotlin.runCatching {
            SDPLog.d(logTag, "close $par")
            (par as ExecutorCoroutineDispatcher).close()
        }.onFailure {
            SDPLog.d(logTag, "close fail ${it.message}")
        }
    }

    @JvmStatic
    @SuppressLint("RestrictedApi")
    private fun shutdownArchTaskExecutor() {
        // Nothing to shut down while the executor singleton has not been created
        kotlin.runCatching {
            val instanceField = ArchTaskExecutor::class.java.getDeclaredField("sInstance")
            instanceField.isAccessible = true
            val instance = instanceField.get(null)
            if (instance == null) {
                SDPLog.d(logTag, "check ArchTaskExecutor sInstance is return ")
                // runCatching is inline, so this return exits shutdownArchTaskExecutor and skips
                // the shutdown block; a reflection failure above is only logged and falls through
                // to it.
                return
            }
        }.onFailure {
            SDPLog.e(logTag, "check ArchTaskExecutor sInstance fail ${it.message}")
        }
        runCatching {
            val declaredField = ArchTaskExecutor::class.java.getDeclaredField("mDelegate")
            declaredField.isAccessible = true
            // Reads the private delegate and its mDiskIO field; if the delegate is not a
            // DefaultTaskExecutor or a field is absent, the exception is caught and logged.
            val mDelegate = declaredField.get(ArchTaskExecutor.getInstance())
            val mDiskIO = DefaultTaskExecutor::class.java.getDeclaredField("mDiskIO")
            mDiskIO.isAccessible = true
            val diskIO = mDiskIO.get(mDelegate)
            val executorService: ExecutorService = diskIO as ExecutorService
            executorService.shutdown()
            // The wait is bounded to 1000 microseconds, one millisecond.
            executorService.awaitTermination(1000, TimeUnit.MICROSECONDS)
            SDPLog.d(logTag, "DefaultTaskExecutor  shutdown")
        }.onFailure {
            SDPLog.e(logTag, "shutdown fail ${it.message}")
        }
    }

    @JvmStatic
    @SuppressLint("RestrictedApi")
    fun release() {
        // If the card-server dispatcher was never requested, obtaining it here creates it just to
        // close it.
        cancelAndCloseDispatcher(obtainCardServerDispatcher())
        shutdownArchTaskExecutor()
    }

    fun getCardServerDispatcher(): CoroutineDispatcher {
        return obtainCardServerDispatcher()
    }

    fun getDefaultDispatcher(): CoroutineDispatcher {
        return Dispatchers.Default
    }

    fun getCardLoadDispatcher(): CoroutineDispatcher {
        return obtainCardLoadDispatcher()
    }

    fun getIoDispatcher(): CoroutineDispatcher {
        return obtainIoDispatcher()
    }
}
