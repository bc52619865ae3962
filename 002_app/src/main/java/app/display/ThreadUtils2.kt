package app.display

import android.os.Looper
import app.card.Logger2
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Helpers for posting or running work on the Android main thread, background thread,
 * sequential background threads, and coroutine dispatchers.
 */
object ThreadUtils2 {
    private val threadExecutors = ConcurrentHashMap<String, ExecutorService>()

    /** The dispatcher that binder calls block on while they ask another process. */
    val dispatcher: CoroutineDispatcher = Dispatchers.IO

    @JvmStatic
    fun isMainThread(): Boolean {
        return Looper.myLooper() == Looper.getMainLooper()
    }

    @JvmStatic
    fun postUIThread(runnable: Runnable) {
        postUIThreadDelayed(runnable, 0L)
    }

    @JvmStatic
    fun postUIThreadDelayed(runnable: Runnable, delay: Long) {
        // A new MainScope per call, never cancelled, so posted work cannot be cancelled as a
        // group; a delay of zero or less still posts rather than running inline.
        MainScope().launch {
            if (delay > 0) {
                kotlinx.coroutines.delay(delay)
            }
            val start = System.currentTimeMillis()
            runnable.run()
            Logger2.debug("ThreadUtils", {
                "postUIThread[${runnable.javaClass.name}]: ${System.currentTimeMillis() - start}"
            })
        }
    }

    @JvmStatic
    fun runBackgroundThread(runnable: Runnable) {
        CoroutineScope(Dispatchers.Default).launch {
            runnable.run()
        }
    }

    @JvmStatic
    fun runOnIO(runnable: Runnable) {
        // Off the main thread the runnable runs inline on the caller's thread, which is not
        // necessarily an IO thread; only main-thread callers are moved to Dispatchers.IO.
        if (isMainThread()) {
            CoroutineScope(Dispatchers.IO).launch {
                runnable.run()
            }
        } else {
            runnable.run()
        }
    }

    /**
     * Returns the Job so the caller can cancel or join the work.
     */
    @JvmStatic
    fun runOnIOThread(runnable: Runnable): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            runnable.run()
        }
    }

    /** Runs tasks with the same tag one after another on a single-thread executor kept per tag. */
    @JvmStatic
    fun runOnSequentialIOThread(threadTag: String, runnable: Runnable) {
        // Stored executors are never removed or shut down, so each distinct tag keeps one thread alive
        // for the life of the process.
        this.threadExecutors.computeIfAbsent(threadTag) {
            Logger2.info("ThreadUtils") {
                "runOnSequentialIOThread, $threadTag, [${this.threadExecutors.size}]"
            }
            Executors.newSingleThreadExecutor()
        }.execute { runnable.run() }
    }

    @JvmStatic
    private fun dispatchOnUI(runnable: Runnable) {
        // On the main thread the runnable runs synchronously before this returns, unlike
        // postUIThread.
        if (isMainThread()) {
            val start = System.currentTimeMillis()
            runnable.run()
            Logger2.debug("ThreadUtils", {
                "runOnUI1[${runnable.javaClass.name}]: ${System.currentTimeMillis() - start}"
            })
        } else {
            MainScope().launch {
                val start = System.currentTimeMillis()
                runnable.run()
                Logger2.debug("ThreadUtils", {
                    "runOnUI2 [${runnable.javaClass.name}]: ${System.currentTimeMillis() - start}"
                })
            }
        }
    }

    @JvmStatic
    fun runOnUI(runnable: Runnable) {
        dispatchOnUI(runnable)
    }
}
