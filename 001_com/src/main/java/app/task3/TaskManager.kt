/*
 * Holds the process-wide scheduling state that AbsTask reads and changes: running tasks keyed by
 * name, a list of waiting tasks and a per-name lock. waitForTaskFinish lets a worker thread block,
 * by polling, until a name leaves the running map.
 */
package app.task3

import android.os.Looper
import com.oplus.ums.common.logger.LogUtils2
import executor.KeyedLockManager
import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap

/**
 * 任务调度状态。
 *
 *  - [runningTasks]：正在运行的任务，按任务名索引
 *  - [waitingTasks]：同名任务运行中被异步启动时排队的任务
 *  - [lock]：按任务名加锁，串行化同名任务的启动
 */
object TaskManager {
    /**
     * Iteration must be wrapped in synchronized on this list, as AbsTask does, because only single
     * calls are synchronized.
     */
    @JvmField
    val waitingTasks: MutableList<AbsTask> = Collections.synchronizedList(LinkedList())
    @JvmField
    val runningTasks = ConcurrentHashMap<String, AbsTask>()
    @JvmField
    val lock: KeyedLockManager = KeyedLockManager()


    /** 在非主线程上等待同名任务结束运行，返回等待结束时该任务是否已不在运行。 */
    @JvmStatic
    fun waitForTaskFinish(name: String): Boolean {
        return waitTotalMs(name)
    }

    // 最多轮询 50 次，每次间隔 200ms
    private fun waitTotalMs(name: String): Boolean {
        // On the main thread it refuses to sleep and returns false at once, even if the name is
        // not running.
        return if (Looper.myLooper() == Looper.getMainLooper()) {
            LogUtils2.debug("TaskManager", "waitingTaskNotRunning cannot be called on main thread, name: $name")
            false
        } else {
            if (!runningTasks.containsKey(name)) {
                return true
            } else {
                try {
                    LogUtils2.lazyLog("TaskManager") { "waitForTaskFinish, name: $name" }
                    var i = 0
                    // The post-increment allows exactly 50 sleeps, which caps the wait at about 10
                    // seconds.
                    while (i++ < 50) {
                        Thread.sleep(200)
                        if (!runningTasks.containsKey(name)) {
                            return true
                        }
                    }
                } catch (e: Throwable) {
                    LogUtils2.logWarn("TaskManager", "isTaskNotRunning waiting error: $e")
                    if (e is InterruptedException) Thread.currentThread().interrupt()
                }

                return !runningTasks.containsKey(name)
            }
        }
    }
}
