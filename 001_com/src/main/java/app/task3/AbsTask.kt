/*
 * Base for named tasks that run one at a time per name, coordinated through the running map,
 * waiting list and per-name lock in TaskManager. A start either blocks a worker thread until the
 * name is free and then runs the task in place, or submits the task through its watchdog, or
 * queues it if that name is already running. When a run ends, execute3 hands the name to the next
 * queued task with that name. Once nothing is running or queued, it submits the post-process
 * callback.
 */
package app.task3

import android.os.Looper
import app.task.DeferredActionTask
import context.AppContextHolder
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.lifemanager.State
import executor.ExecutorProvider

/**
 * 按名称调度的任务基类：同名任务同一时刻只运行一个，
 * 运行中被异步启动的同名同类型任务进入排队，待前一个结束后再启动。
 */
abstract class AbsTask(val name: String, val type: Int) {

    /**
     * The async start path submits this object to the executor instead of submitting the task
     * itself.
     */
    val watchdog: DeferredActionTask = DeferredActionTask(this, 3)


    /**
     * 子类实现具体的任务执行逻辑。
     */
    abstract fun run()


    /**
     * 没有运行中与排队中的任务时提交执行的回调。
     *
     * 默认返回 null（不触发任何回调），子类按需覆写。
     */
    open fun getPostProcessAction(): Runnable? {
        return null
    }

    /**
     * 内部执行入口：将当前任务加入 [TaskManager.runningTasks]，
     * 调用 [run] 执行子类逻辑，在 finally 块中移除运行记录，
     * 随后异步启动一个同名的排队任务并通知状态，
     * 最后在没有运行与排队任务时提交 [getPostProcessAction] 回调。
     */
    fun execute3() {
        TaskManager.runningTasks[this.name] = this
        // If run() throws, the finally block still clears the running entry, but the exception
        // propagates, so the handoff, state update and callback below are skipped.
        try {
            this.run()
        } finally {
            TaskManager.runningTasks.remove(this.name)
        }

        // 取出一个同名的排队任务并异步启动
        val list = TaskManager.waitingTasks
        var next: AbsTask? = null
        // The whole scan holds the list's monitor because a synchronized list's iterator is not
        // synchronized by itself. Only the first queued task with the same name is taken, whatever
        // its type.
        synchronized(list) {
            val it: kotlin.collections.MutableIterator<*> = list.iterator()

            while (it.hasNext()) {
                val task = it.next() as AbsTask
                if (task.name == this.name) {
                    it.remove()
                    next = task
                    break
                }
            }
        }
        // The next task takes the async path, which checks runningTasks again under the name lock
        // before submitting it.
        next?.let { asyncStart3(it) }
        AppContextHolder.lifeManager().updateState(State.STATE_SCANNED)

        // 任务全部完成后，调用本任务提供的回调
        if (TaskManager.runningTasks.isEmpty() && TaskManager.waitingTasks.isEmpty()) {
            this.getPostProcessAction()?.let { callback ->
                ExecutorProvider.execute(callback)
            }
        }
    }

       /**
        * Keeps at most one queued task per name and type: every queued match is removed, then this
        * task is appended at the end. Example: while A named x runs, queuing B (x, type 1) gives
        * [B], then C (x, type 1) gives [C], then D (x, type 2) gives [C, D]; when A ends, C is
        * started.
        */
       fun replaceQueued(type:Int,name:String){
           val list = TaskManager.waitingTasks
           synchronized(list) {
               val it: kotlin.collections.MutableIterator<*> = list.iterator()

               while (it.hasNext()) {
                   val task = it.next() as AbsTask
                   if (task.name == name && task.type == type) {
                       it.remove()
                   }
               }

               TaskManager.waitingTasks.add(this)
           }
       }

    /**
     * Returns false only on the blocking path: either the call is on the main thread or the name
     * is still running after the wait. The async path always returns true, whether the task was
     * submitted or queued.
     */
    fun syncStart(sync: Boolean): Boolean {
        if (sync) {
            // 同步启动会阻塞等待，不能在主线程调用
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    LogUtils2.logError("AbsTask", "syncStart cannot be called on main thread, name: " + this.name + ", type: " + this.type)
                    return false
                } else {
                    // The per-name lock is held across both the wait and the in-place run of
                    // execute3.
                    val lock = TaskManager.lock
                    lock.lock(this.name)
                    var started: Boolean
                    try {
                        started = TaskManager.waitForTaskFinish(this.name)
                        LogUtils2.lazyLog("AbsTask",  SyncStartMessage(started, this))
                        if (started) {
                            val runningMap = (TaskManager.runningTasks)
                           runningMap[this.name] = this
                            this.execute3()
                        } else started = false
                    } finally {
                        lock.unlock(this.name)
                    }

                    // 返回任务是否已执行
                    return started
                }
        }else{
            val lock = TaskManager.lock
            lock.lock(this.name)
            try {
                // The running check and the registration below happen while the same name lock is
                // held, so two async starts of one name cannot both find it free and both be
                // submitted.
                if ((TaskManager.runningTasks.keys as java.util.Set<String>).contains(this.name)) {
                   this.replaceQueued(this.type, this.name)
                } else {
                    val runningMap = (TaskManager.runningTasks)
                    runningMap[this.name] = this
                        // The task is registered before submission, so the name counts as running
                        // from here on, even before the watchdog executes.
                        ExecutorProvider.execute(watchdog)
                }
            } finally {
                lock.unlock(this.name)
            }
        }

        return true
    }

    companion object {
        @JvmStatic
        fun asyncStart3(absTask: AbsTask) {
            absTask.syncStart(sync = false)
        }

    }
}
