/*
 * Keeps the core process alive only while work is pending, and kills it once no task is running
 * and the core looper has nothing queued. onProviderCreate arms a 15-second idle timer on a
 * handler bound to coreLooper, then posts loading of config from shared prefs and then from the
 * cloud. Every IdleSupplier adds itself to a shared set; hold() counts a running block and re-arms
 * the timer when the block ends. When MSG_IDLE fires, handleMessage calls checkIfIdle, which
 * either kills the process or reschedules the check.
 */
package com.oplus.utrace.core

import android.os.Handler
import android.os.Message
import android.os.Process
import com.oplus.utrace.core.cloud.CloudConfigUtils
import com.oplus.utrace.core.cloud.CloudPropertiesManager
import com.oplus.utrace.core.cloud.FunctionsWL
import com.oplus.utrace.core.utils.UTraceAtomTrackUtil
import com.oplus.utrace.core.utils.coreLooper
import com.oplus.utrace.utils.Logs
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

private const val DELAY_IDLE = 15 * 1000L
private const val MSG_IDLE = 100
private const val TAG = "UTrace.Core.Lifecycle"

object UTraceCoreLifecycle : Handler.Callback {

    /**
     * Counts blocks running through hold(); the instance counts as idle when that count is zero.
     */
    class IdleSupplier {
        private val ref = AtomicInteger()

        init {
            // Locks the same set that isTaskIdle scans, so a new supplier is not added while all()
            // is iterating.
            synchronized(idleSuppliers) { idleSuppliers.add(this) }
        }
        val isIdle: Boolean
            get() = ref.get() == 0

        /**
         * The count is decremented even if block throws, and the exception still propagates. With
         * two overlapping holds, the first one to finish leaves the count at 1, so resetIdleTimer
         * does not re-arm the timer.
         */
        fun <R> hold(block: () -> R): R {
            ref.incrementAndGet()
            // 任务结束(含异常)时释放引用并重置空闲定时器
            return AutoCloseable {
                ref.decrementAndGet()
                resetIdleTimer()
            }.use { block() }
        }
    }

    /**
     * Lazy, so the handler is built on first use; its messages go to this object's handleMessage.
     */
    private val handler by lazy { Handler(coreLooper, this) }
    private val idleSuppliers: MutableSet<IdleSupplier> = Collections.newSetFromMap(ConcurrentHashMap())


    private fun checkIfIdle() {
        if (!isTaskIdle()) return // 仍有job未结束
        // Even with no held tasks, pending looper messages postpone the kill by another 15 s.
        if (coreLooper.queue.isIdle) {
            UTraceAtomTrackUtil.onDestroy()
            Logs.i(TAG, "checkIfIdle: kill now")
            Process.killProcess(Process.myPid())
        } else {
            resetIdleTimer() // 稍后再试
        }
    }

    /**
     * 检查上层所有任务都已完成
     */
    private fun isTaskIdle() = synchronized(idleSuppliers) {
        idleSuppliers.all { it.isIdle }
    }

    private fun loadConfigFromCloud() {
        if (CloudConfigUtils.isCloudRequestTooSoon()) {
            Logs.d(TAG, "loadConfigFromCloud() checkCloudRequestInterval=false")
            return
        }
        if (UTraceManagerApp.getInstance()?.applicationContext == null) {
            Logs.w(TAG, "loadConfigFromCloud() applicationContext == null")
            return
        }
        Logs.i(TAG, "loadConfigFromCloud ")
        // A null flags object counts as allowed; only an explicit false skips cloud loading.
        if (UTraceManagerApp.externalFlags?.allowCloudData() != false) {
            CloudPropertiesManager.loadFromCloud()

            FunctionsWL.loadFromCloud()

        }
    }

    private fun loadConfigFromSp() {
        if (UTraceManagerApp.getInstance() == null) {
            Logs.w(TAG, "loadConfigFromSp() UTraceManagerApp.getInstance() == null")
            return // 注意：此处途径进入本流程，必须检查UTraceManagerApp.getInstance()！！！
        }

        CloudConfigUtils.loadFromSp()

        CloudPropertiesManager.loadFromSp() // 云控功能开关(多合一)

        FunctionsWL.loadFromLocal()

    }

    /**
     * 重置定时器，空闲达到一定时长后，将进入清理流程。
     * @param force 为true时无论任务是否空闲都重置定时器。
     */
    private fun resetIdleTimer(force: Boolean = false) {
        // Removing the pending message first leaves at most one MSG_IDLE queued, and each call
        // pushes the deadline 15 s later.
        if (force || isTaskIdle()) {
            handler.removeMessages(MSG_IDLE)
            handler.sendEmptyMessageDelayed(MSG_IDLE, DELAY_IDLE)
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == MSG_IDLE) {
            checkIfIdle()
            return true
        }
        // Other message codes are left to the handler's default handling.
        return false
    }

    /**
     * cloud调用至，直接发起云控相关配置请求(不判断受限条件)。
     */
    fun loadConfigByCloud() {
        // Skips the interval, context and allowCloudData checks that loadConfigFromCloud applies.
        Logs.i(TAG, "loadConfigByCloud 直接发起云控相关配置请求")
        CloudPropertiesManager.loadFromCloud()

        FunctionsWL.loadFromCloud()

    }
    /**
     * 生命周期onCreate入口
     */
    fun onProviderCreate() {
        // Forced, so the timer starts even if suppliers are already busy.
        resetIdleTimer(true)
        UTraceAtomTrackUtil.onCreate()
        // Runs on the core looper, and loads local state into CloudConfigUtils before
        // loadConfigFromCloud checks its request interval.
        handler.post {
            loadConfigFromSp()
            loadConfigFromCloud()
        }
    }

}
