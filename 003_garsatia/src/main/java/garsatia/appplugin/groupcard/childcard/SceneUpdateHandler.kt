/*
 * Serializes a scene's card updates through four slots guarded by one lock: the running load
 * (loadTask with loadFuture), one queued load (nextLoadTask), the running animation (animTask) and
 * a loaded task still waiting to animate (pendingAnimTask). tryRun queues work through setToNext
 * and runNextLoad, which submits a LoadTaskRunner to the executor. The runner waits up to
 * timeoutMillis for the task's finish callback, hands a finished task to tryRunAnim, clears the
 * load slot and starts the next load. While either animation slot is set, no new load starts.
 * Clearing refreshable holds back both loads and animations until setRefreshable(true).
 */
package garsatia.appplugin.groupcard.childcard

import com.oplus.groupcard.plugin.utils.GCPLog
import executor.CardLoadExecutor
import logging.LogHelper.Companion.logDebug
import logging.LogHelper.Companion.logError
import logging.LogHelper.Companion.logInfo
import logging.LogHelper.Companion.logWarn
import garsatia.appplugin.groupcard.bean.SceneData
import utils.TraceHelper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * timeoutMillis bounds how long each LoadTaskRunner blocks its executor thread waiting for a load;
 * handlerId only feeds the log tag.
 */
class SceneUpdateHandler(
    private  val executor: CardLoadExecutor,
    internal val timeoutMillis: Long = 7000L,
    handlerId: Long
) {

    /**
     * Future of the runner submitted for loadTask; null while loadTask is placed but not yet
     * submitted, which runNextLoad treats as "submit now".
     */
    @Volatile
    internal var loadFuture: Future<*>? = null

    @Volatile
    internal var loadTask: LoadTask? = null

    /**
     * Holds at most one queued load; setToNext replaces it only with a task of equal or smaller
     * priority number.
     */
    @Volatile
    private var nextLoadTask: LoadTask? = null

    /**
     * While set, runNextLoad and tryRun start no load; it is cleared only through runIfCurrentTask
     * or release.
     */
    @Volatile
    internal var animTask: AnimTask? = null

    /**
     * A loaded task whose isReady was false when tryRunAnim ran; it blocks loads until
     * playPendingAnim moves it into animTask.
     */
    @Volatile
    private var pendingAnimTask: AnimTask? = null

    /**
     * Written without the lock; read by runNextLoad, tryRunAnim and playPendingAnim to decide
     * whether to start work now or wait.
     */
    @Volatile
    private var refreshable = true

    /**
     * Mutable so addSceneKey can extend it after construction.
     */
    internal var tag = "SceneUpdateHandler[${handlerId}]"

    /**
     * Reentrant, so runNextLoad can recurse and be called from code already holding it.
     */
    internal val lock = ReentrantLock()

    fun interface OnFinishCallback {
        fun run()
    }

    /**
     * Contract of a schedulable unit. A smaller getPriority value wins over a larger one in tryRun
     * and setToNext.
     */
    interface AbsTask {
        fun getPriority(): Int

        fun addOnFinishListener(onFinishCallback: OnFinishCallback)

        fun setOnFinishListener(onFinishCallback: OnFinishCallback)

        fun isCancelable(): Boolean

        fun cancel(msg: String)

        fun markPending()

        fun isRunning(): Boolean

        fun prepareRun()

        fun release()

        fun getWrappers(): List<*>

        fun needRunAnim(): Boolean

        fun setNeedDisplayDirectly(needDisplayDirectly: Boolean)
    }

    /**
     * Wraps a task while it occupies the load slots; finish is registered through
     * setOnFinishListener, whereas AnimTask uses addOnFinishListener.
     */
    internal inner class LoadTask constructor(private val absTask: AbsTask) {
        fun cancel(msg: String) = absTask.cancel(msg)

        fun toAnimTask(): AnimTask {
            return AnimTask(absTask)
        }

        fun getTask(): AbsTask = absTask

        /**
         * tryRunAnim uses this to choose between animating at once and parking the task in
         * pendingAnimTask.
         */
        fun isReady(): Boolean = absTask.isCancelable()

        fun needRunAnim(): Boolean = absTask.needRunAnim()

        fun markPending() = absTask.markPending()

        fun prepareRun() = absTask.prepareRun()

        fun setOnFinish(onFinishCallback: OnFinishCallback) {
            absTask.setOnFinishListener(onFinishCallback)
        }
    }

    /**
     * A fresh wrapper is built by each toAnimTask call, so runIfCurrentTask's == check tells an
     * old animation's callback from the current one's.
     */
    internal inner class AnimTask(private val absTask: AbsTask) {
        fun setOnFinish(onFinishCallback: OnFinishCallback) {
            absTask.addOnFinishListener(onFinishCallback)
        }

        fun getTask(): AbsTask = absTask

        fun isRunning(): Boolean = absTask.isRunning()

        fun setNeedDisplayDirectly(needDisplayDirectly: Boolean) {
            absTask.setNeedDisplayDirectly(needDisplayDirectly)
        }
    }

    internal inner class LoadTaskRunner(
        val runningTask: LoadTask
    ) : Runnable {

        // Runs the function only while runningTask is still the current loadTask.
        private fun <T> runLocked(function: () -> T): T? {
            lock.withLock {
                if (runningTask == loadTask) {
                    return function()
                }
            }
            return null
        }

        /**
         * Counted down once, by the finish callback or by a failed registration, so run() never
         * waits on a listener that could not be set.
         */
        private val latch = CountDownLatch(1)

        override fun run() {
            GCPLog.logInfo(tag, "LoadTaskRunner run. $runningTask")
            runCatching {
                runningTask.setOnFinish {
                    GCPLog.logWarn(tag, "LoadTaskRunner run end $runningTask")
                    latch.countDown()
                }
            }.onFailure {
                GCPLog.logError(tag, "LoadTaskRunner run failed, $it")
                latch.countDown()
            }
            GCPLog.logInfo(tag, "LoadTaskRunner run wait for load finish.")

            // The result of await is ignored; the count check below tells a finished load from a
            // timeout.
            latch.await(timeoutMillis, TimeUnit.MILLISECONDS)

            // Timeout path: the task's work is taken out of the slot under the lock only if it is
            // still current, then the next load is started.
            if (latch.count > 0) {
                val currentLoadTask = loadTask
                val currentLoadFuture = loadFuture
                GCPLog.logInfo(
                    tag,
                    "LoadTaskRunner run load timeout. refreshable=$refreshable, " +
                            "loadTask = $currentLoadTask " +
                            "loadFuture = $currentLoadFuture, " +
                            "runningTask = $runningTask"
                )

                // Yields the Future to cancel, or null when another task already replaced
                // runningTask.
                val loadFutureCache: Future<*>? = runLocked(LoadTaskCancelAction(this@SceneUpdateHandler, this))

                runningTask.prepareRun()
                runNextLoad()

                // Cancellation happens last, after the lock is released and the next load has been
                // scheduled.
                loadFutureCache?.cancel(true)
            } else {
                // Success path: animation handoff, slot clearing and starting the next load happen
                // in one lock hold, so no other caller sees a half-updated state.
                runLocked {
                    if (runningTask.needRunAnim()) {
                        GCPLog.logInfo(
                            tag,
                            "LoadTaskRunner run load success and schedule animTask."
                        )
                        tryRunAnim(runningTask)
                    }else{
                        GCPLog.logDebug(
                            tag,
                            "LoadTaskRunner run load success, runningTask.needRunAnim() == false."
                        )
                    }

                    // Both fields are cleared before runNextLoad; otherwise its "load is running"
                    // check would return early and the queued task would never start.
                    loadFuture = null
                    loadTask = null
                    runNextLoad()
                } ?: run {
                    val currentLoadTask = loadTask
                    val currentLoadFuture = loadFuture
                    GCPLog.logInfo(
                        tag,
                        "LoadTaskRunner run load finish, runningTask is not currentTask" +
                                "loadTask = $currentLoadTask " +
                                "loadFuture = $currentLoadFuture, " +
                                "runningTask = $runningTask"
                    )
                }
            }
        }
    }

    fun addSceneKey(sceneKey: String) {
        tag += "[$sceneKey]"
    }

    /**
     * An animating task's wrappers take precedence over the loading task's; with neither present
     * the result is an empty list.
     */
    fun getLoadingWrappers(): List<*> {
        return (animTask?.getTask()?.getWrappers() ?: loadTask?.getTask()?.getWrappers()
        ?: emptyList())
            .apply {
                if (isNotEmpty()) {
                    GCPLog.logDebug(tag, "getLoadingWrappers:$this")
                }
            }
    }

    /**
     * Same precedence for waiting work: the pending animation first, then the queued load.
     */
    fun getWaitingWrappers(): List<*> {
        return (pendingAnimTask?.getTask()?.getWrappers()
            ?: nextLoadTask?.getTask()?.getWrappers()
            ?: emptyList())
            .apply {
                if (isNotEmpty()){
                    GCPLog.logDebug(tag, "getWaitingWrappers:$this")
                }
            }
    }

    fun isRefreshable(): Boolean = refreshable

    /**
     * Does nothing when no animation is pending; needDisplayDirectly is forwarded only when
     * non-null, so the task's own setting stays otherwise.
     */
    fun playPendingAnim(needDisplayDirectly: Boolean? = null) {
        lock.withLock {
            if (pendingAnimTask == null) {
                GCPLog.logInfo(
                    tag,
                    "current pendingAnimTask is null."
                )
                return@withLock
            }

            needDisplayDirectly?.let {
                pendingAnimTask?.setNeedDisplayDirectly(it)
            }

            // The promoted task is kept in animTask even when not refreshable, so
            // setRefreshable(true) can start it later through scheduleRunAnim.
            animTask = pendingAnimTask
            pendingAnimTask = null

            if (refreshable) {
                GCPLog.logInfo(
                    tag,
                    "playPendingAnim, needDisplayDirectly:$needDisplayDirectly, try schedule run ${animTask}."
                )
                scheduleRunAnim()
            } else {
                GCPLog.logInfo(
                    tag,
                    "playPendingAnim, needDisplayDirectly:$needDisplayDirectly, wait for refreshable."
                )
            }
        }
    }

    fun release() {
        GCPLog.logInfo(tag, "release handler")
        // Cancellation runs before the lock is taken, so a LoadTaskRunner holding the lock is not
        // waited on first.
        loadTask?.cancel("SceneUpdateHandler release.")
        loadFuture?.cancel(true)

        // Every slot's task is released and every slot cleared in one lock hold; a runner
        // finishing later then fails its loadTask identity check and changes nothing.
        lock.withLock {
            animTask?.getTask()?.release()
            loadTask?.getTask()?.release()
            pendingAnimTask?.getTask()?.release()
            nextLoadTask?.getTask()?.release()

            nextLoadTask = null
            loadFuture = null
            loadTask = null
            animTask = null
            pendingAnimTask = null
        }
    }

    override fun toString(): String {
        return "SceneUpdateHandler(refreshable=$refreshable, " +
                "loadTask=$loadTask, " +
                "loadFuture=$loadFuture, " +
                "nextLoadTask=$nextLoadTask, " +
                "animTask=$animTask, " +
                "pendingAnimTask=$pendingAnimTask)"
    }

    /**
     * Animations are scheduled before loads, so a runnable animTask makes runNextLoad return early
     * instead of starting a load alongside it.
     */
    fun setRefreshable(refreshable: Boolean) {
        this.refreshable = refreshable

        if (refreshable) {
            scheduleRunAnim()
            TraceHelper.beginSection("SceneUpdateHandler.runNextLoad", false)
            runNextLoad()
            TraceHelper.endSection(false)
        }
    }

    /**
     * Smaller priority numbers win: with the current load at priority 1 and a new task at 2, 1 < 2
     * sends the new task to nextLoadTask; a new task at 1 or 0 displaces it.
     */
    fun tryRun(newTask: AbsTask, alwaysReplace: Boolean, data: SceneData?) {
        var currentFuture: Future<*>? = null
        var currentTask: LoadTask? = null
        lock.withLock {
            if (pendingAnimTask != null) {
                GCPLog.logInfo(
                    tag,
                    "tryRun, pending anim task is waiting for run and schedule new task to next."
                )
                setToNext(newTask)
                // Returns from tryRun itself, skipping the cancellation after the lock block.
                return
            }

            if (animTask != null) {
                GCPLog.logInfo(
                    tag,
                    "tryRun, current task is not cancelable and schedule new task to next."
                )
                setToNext(newTask)
                return
            }

            if (loadTask != null) {
                if (loadTask!!.getTask().getPriority() < newTask.getPriority()) {
                    GCPLog.logInfo(
                        tag,
                        "tryRun, current task has higher priority than new task." +
                                "currentTask:${loadTask?.getTask()}, newTask: $newTask"
                    )
                    setToNext(newTask)
                    // Submits loadTask only if it has no future yet; otherwise runNextLoad returns
                    // at once.
                    runNextLoad()
                    return
                }

                // Cancel current task and schedule new task to next.
                GCPLog.logInfo(
                    tag,
                    "tryRun, cancel current task and schedule new task to next."
                )
                // Replaced task and future are copied out and cancelled after the lock is
                // released.
                currentTask = loadTask
                currentFuture = loadFuture
                loadTask = null
                loadFuture = null
            }
            setToNext(newTask)
            runNextLoad()
        }
        currentTask?.cancel("Try run cancel")
        currentFuture?.cancel(true)
    }

    /**
     * Called with the lock already held from LoadTaskRunner; it drops the task when an animation
     * is already running or pending.
     */
    internal fun tryRunAnim(task: LoadTask) {
        lock.withLock {
            if (pendingAnimTask != null) {
                GCPLog.logInfo(
                    tag,
                    "tryRunAnim,pending anim task is waiting for run"
                )
                return
            }

            if (animTask != null) {
                GCPLog.logInfo(
                    tag,
                    "tryRunAnim,current task is not cancelable and schedule new task to next."
                )
                return
            }

            if (!task.isReady()) {
                // The task is parked rather than animated; playPendingAnim is what later moves it
                // on.
                pendingAnimTask = task.toAnimTask()
                task.markPending()
                GCPLog.logInfo(
                    tag,
                    "tryRunAnim, pendingAnimTask = $pendingAnimTask is waiting for run"
                )
                return
            }

            animTask = task.toAnimTask()

            if (refreshable) {
                GCPLog.logInfo(tag, "tryRunAnim, try schedule run ${animTask}.")
                scheduleRunAnim()
            } else {
                GCPLog.logInfo(tag, "tryRunAnim, wait for refreshable.")
            }
        }
    }

    private fun setToNext(newTask: AbsTask) {
        // A missing next task counts as Int.MAX_VALUE, so any new task is accepted. With next at 1
        // and new at 2, 1 < 2 keeps the old one; equal priorities replace it.
        if ((nextLoadTask?.getTask()?.getPriority().takeIf { it != null } ?: Int.MAX_VALUE)
            < newTask.getPriority()
        ) {
            GCPLog.logInfo(
                tag,
                "current next task has higher priority than new task. " +
                        "currentTask: ${nextLoadTask?.getTask()}, newTask:$newTask"
            )
            return
        }

        GCPLog.logInfo(tag, "setToNext, newTask:$newTask")
        nextLoadTask = LoadTask(newTask)
    }

    /**
     * Checks run in order: a pending or running animation blocks any load, a submitted load blocks
     * another, an unsubmitted loadTask is submitted, and only then, when refreshable, is
     * nextLoadTask promoted.
     */
    internal fun runNextLoad() {
        lock.withLock {
            if (pendingAnimTask != null) {
                GCPLog.logInfo(
                    tag,
                    "runNextLoad, try scheduleRunLoad, pending anim task is waiting for run, wait for next. $pendingAnimTask."
                )
                return
            }

            if (animTask != null) {
                GCPLog.logInfo(
                    tag,
                    "runNextLoad, try scheduleRunLoad, current animTask is running, wait for next. ${animTask}."
                )
                return
            }

            if (loadTask != null && loadFuture != null) {
                GCPLog.logInfo(
                    tag,
                    "runNextLoad, try scheduleRunLoad, current loadTask is running, wait for next. $loadTask, $loadFuture."
                )
                return
            }

            val currentTask = loadTask
            if (currentTask != null) {
                // A loadTask without a future has not been submitted yet: submit it now.
                runCatching {
                    GCPLog.logDebug(
                        tag,
                        "runNextLoad, scheduleRunLoad, $currentTask, $loadFuture"
                    )
                    loadFuture = executor.submit(LoadTaskRunner(currentTask))
                }.onFailure {
                    GCPLog.logInfo(
                        tag,
                        "runNextLoad, scheduleRunLoad, error, retry load"
                    )
                    // After a failed submit the task is dropped; the recursive call finds loadTask
                    // null and goes on to nextLoadTask, so recursion ends.
                    loadFuture = null
                    loadTask = null
                    runNextLoad()
                }
                return
            }

            if (refreshable) {
                // If nextLoadTask is null this leaves both slots empty and submits nothing.
                loadTask = nextLoadTask
                nextLoadTask = null

                loadTask?.let {
                    runCatching {
                        GCPLog.logDebug(
                            tag, "runNextLoad, scheduleRunLoad loadTask:${it}"
                        )
                        loadFuture = executor.submit(LoadTaskRunner(it))
                    }.onFailure {
                        GCPLog.logWarn(
                            tag,
                            "runNextLoad, scheduleRunLoad error, retry load"
                        )
                        loadFuture = null
                        loadTask = null
                        // Here nextLoadTask was already cleared, so the recursive call finds
                        // nothing to promote and ends.
                        runNextLoad()
                    }
                }

            } else {
                GCPLog.logInfo(tag, "runNextLoad, wait for refreshable.")
            }
        }
    }

    private fun scheduleRunAnim(): Unit {
        TraceHelper.beginSection("SceneUpdateHandler.scheduleRunAnim", false)
        lock.withLock {
            // Starts only an animTask that is not already running; with animTask null, neither
            // branch matches and nothing happens.
            when {
                animTask != null && !animTask!!.isRunning() -> {
                    GCPLog.logInfo(
                        tag,
                        "scheduleRunAnim, schedule run ${animTask}."
                    )
                    runAnimTask(animTask!!)
                }
                animTask != null && animTask!!.isRunning() -> {
                    GCPLog.logInfo(tag, "scheduleRunAnim, current animTask is running.")
                }
            }
        }
        TraceHelper.endSection(false)
    }

    /**
     * Registers the finish handling for the animation; LoadTaskResetAction runs only if this task
     * is still animTask when the animation finishes.
     */
    private fun runAnimTask(task: AnimTask) {
        runCatching {
            task.setOnFinish {
                runIfCurrentTask(task, LoadTaskResetAction(this))
            }
        }.onFailure {
            GCPLog.logError(
                tag, "run anim task failed ${task}, error: ${it.message}"
            )
            // If the listener cannot be registered, the animation slot is freed at once so queued
            // loads are not blocked forever.
            runIfCurrentTask(task) {
                animTask = null
                runNextLoad()
            }
        }
    }

    /**
     * == compares wrapper references, so callbacks from an animation that release or a newer task
     * has replaced are ignored.
     */
    private fun runIfCurrentTask(task: AnimTask, function: () -> Unit) {
        lock.withLock {
            if (task == animTask) {
                function()
            }
            else{
                GCPLog.logDebug(tag, "runIfIsCurrentTask, runningAnimTask == this.animTask: false")
            }
        }
    }
}
