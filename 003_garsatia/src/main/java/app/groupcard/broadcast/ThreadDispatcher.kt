/*
 * Routes Runnables onto lazily started handler threads, the main thread or a one-thread pool,
 * wrapping each in a TrackedRunnable that logs failures instead of letting them propagate.
 * pendingRunnables maps each caller's Runnable to its latest wrapper, so the caller's own object
 * is the key for re-posting and cancelling. Posting through tracked drops an older queued wrapper
 * from the IO, scene, decision and main queues. The delayed and cancel methods clear only the one
 * handler they target, and a wrapper removes its own entry after it runs.
 */
package app.groupcard.broadcast

import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.oplus.groupcard.plugin.utils.GCPLog
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

object ThreadDispatcher {
    private val Scheduler: Lazy<ScheduledExecutorService> = lazy {
        //带后台调度能力的线程池
        Executors.newScheduledThreadPool(1) { Thread(it, "GroupCardPlugin") }
    }
    /**
     * Each handler owns a separate HandlerThread started on first use, so work on different
     * handlers runs in parallel while posts to one handler run in order.
     */
    private val IoHandler: Lazy<Handler> = lazy {
        val thread = HandlerThread("GroupCardPlugin-IO-handler").apply { start() }
        Handler(thread.looper)
    }

    private val SceneHandler: Lazy<Handler> = lazy {
        val thread = HandlerThread("GroupCardPlugin-Scene-handler").apply { start() }
        Handler(thread.looper)
    }

    private val SceneViewHandler: Lazy<Handler> = lazy {
        val thread = HandlerThread("GroupCardPlugin-Scene-View-handler").apply { start() }
        Handler(thread.looper)
    }

    private val CardIoHandler: Lazy<Handler> = lazy {
        val thread = HandlerThread("GroupCardPlugin-card-IO").apply { start() }
        Handler(thread.looper)
    }

    private val DecisionHandler: Lazy<Handler> = lazy {
        val thread = HandlerThread("GroupCardPlugin-Decision-handler").apply { start() }
        Handler(thread.looper)
    }

    private val MainHandler: Lazy<Handler> = lazy { Handler(Looper.getMainLooper()) }

    // Maps each submitted runnable to the wrapper currently queued for it.
    private val pendingRunnables = ConcurrentHashMap<Runnable, Runnable>()

    // Wraps the runnable and cancels a previously queued wrapper of it on the IO, scene, decision and main handlers.
    private val Runnable.tracked: Runnable
        get() {
            return TrackedRunnable(this).also {
                // The card-IO and scene-view queues are not cleared here, so calling postCardIo
                // twice with the same Runnable leaves both copies queued and both run.
                pendingRunnables.remove(this)?.apply {
                    getIoHandler().removeCallbacks(this)
                    getSceneHandler().removeCallbacks(this)
                    getDecisionHandler().removeCallbacks(this)
                    getMainHandler().removeCallbacks(this)
                }
                // The new wrapper is recorded last, so the map always holds the most recent one,
                // which is what later cancel calls look up.
                pendingRunnables[this] = it
            }
        }

    fun isPending(runnable: Runnable): Boolean {
        // Handler.hasCallbacks exists only from API 29, so older releases always report false.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Only the card-IO queue is searched, so a wrapper waiting on any other handler
            // reports false.
            pendingRunnables[runnable]?.let(CardIoHandler.value::hasCallbacks) ?: false
        } else {
            false
        }
    }

    class TrackedRunnable(private val delegate: Runnable) : Runnable {
        override fun run() {
            // runCatching catches any Throwable, so the error is logged with the worker thread's
            // name rather than thrown out of that thread's loop.
            runCatching {
                delegate.run()
            }.onFailure {
                GCPLog.error(
                    tag = Thread.currentThread().name,
                    msg = "thread run error: ${it.message}"
                )
            }
            // The entry is dropped even when the delegate threw. If a newer wrapper has already
            // replaced this one, that newer mapping is kept.
            pendingRunnables.remove(delegate, this)
        }
    }

    fun runOffMain(block: Runnable) {
        // Off the main thread the block runs synchronously on the caller. From the main thread it
        // goes to the single pool thread, so such calls run one after another.
        if (isMainThread()) {
            Scheduler.value.execute(block.tracked)
        } else {
            block.tracked.run()
        }
    }


    fun isMainThread(): Boolean = Looper.getMainLooper() == Looper.myLooper()
    fun runOnMain(block: Runnable) {
        if (isMainThread()) {
            block.tracked.run()
        } else {
            MainHandler.value.post(block.tracked)
        }
    }

    fun postMainDelayed(block: Runnable, delay: Long) {
        // Worked case: postMainDelayed(r, 500), then again 200 ms later with 500, removes the
        // first wrapper, so r runs once, about 700 ms after the first call.
        pendingRunnables.remove(block)?.apply(getMainHandler()::removeCallbacks)
        MainHandler.value.postDelayed(block.tracked, delay)
    }

    fun getIoHandler(): Handler = IoHandler.value
    fun postIo(block: Runnable) {
        IoHandler.value.post(block.tracked)
    }

    fun postIoDelayed(block: Runnable, delay: Long) {
        pendingRunnables.remove(block)?.apply(getIoHandler()::removeCallbacks)
        IoHandler.value.postDelayed(block.tracked, delay)
    }

    fun postCardIo(block: Runnable) {
        CardIoHandler.value.post(block.tracked)
    }

    fun postCardIoDelayed(block: Runnable, delay: Long) {
        // This explicit removal is needed because tracked never clears the card-IO queue.
        pendingRunnables.remove(block)?.apply(getCardIoHandler()::removeCallbacks)
        CardIoHandler.value.postDelayed(block.tracked, delay)
    }

    fun cancelIo(block: Runnable) {
        // Only this handler's queue is cleared. If the mapped wrapper was posted to another
        // handler, the entry is dropped but that wrapper still runs.
        pendingRunnables.remove(block)?.apply(getIoHandler()::removeCallbacks)
    }

    fun cancelScene(block: Runnable) {
        pendingRunnables.remove(block)?.apply(getSceneHandler()::removeCallbacks)
    }

    fun cancelMain(block: Runnable) {
        pendingRunnables.remove(block)?.apply(getMainHandler()::removeCallbacks)
    }

    fun cancelCardIo(block: Runnable) {
        pendingRunnables.remove(block)?.apply(getCardIoHandler()::removeCallbacks)
    }

    private fun getSceneHandler(): Handler {
        return SceneHandler.value
    }

    fun postScene(block: Runnable) {
        SceneHandler.value.post(block.tracked)
    }

    fun postSceneDelayed(block: Runnable, delay: Long) {
        pendingRunnables.remove(block)?.apply(getSceneHandler()::removeCallbacks)
        SceneHandler.value.postDelayed(block.tracked, delay)
    }

    fun postSceneView(block: Runnable) {
        SceneViewHandler.value.post(block.tracked)
    }

    private fun getCardIoHandler() = CardIoHandler.value
    private fun getDecisionHandler() = DecisionHandler.value
    fun postDecision(block: Runnable) {
        DecisionHandler.value.post(block.tracked)
    }

    private fun getMainHandler(): Handler = MainHandler.value

    /**
     * Returns the live map, not a copy, so a caller's changes affect cancelling and isPending.
     */
    fun getPendingRunnables(): ConcurrentHashMap<Runnable, Runnable> {
        return pendingRunnables
    }
}
