/*
 * Keeps one binding to a task-monitor service in another package, found by action and package and
 * tagged with a playId extra. The bound flag turns repeated calls into no-ops: a bind that fails
 * or throws leaves it false, so a later bindIfNeeded tries again, and unbind acts only while it is
 * true.
 */
package com.oplus.shortcuts.player.impl

import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.shortcuts.news.player.NewsPlayerService
import app.pool.ErrorLog

class TaskMonitorBinder(context: NewsPlayerService, val onBinderDied: () -> Unit) {
    val context: Context = context
    val serviceConnection = TaskMonitorConnection(this)
    val deathRecipient = TaskMonitorDeathRecipient(this)
    var binder: IBinder? = null
    var bound = false

    /**
     * Binds the task monitor service of the shortcuts app for the client that plays, once; while
     * bound, later calls do nothing.
     */
    fun bindIfNeeded(playId: Int) {
        if (bound) return
        val intent = Intent(ACTION_TASK_MONITOR).setPackage(TASK_MONITOR_PACKAGE).putExtra("playId", playId)
        // bindService returns false when the service cannot be found or bound; that or an
        // exception leaves bound false.
        bound = try {
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        } catch (e: Throwable) {
            ErrorLog.report("bind failed: ", e.message, "TaskMonitorBinder")
            false
        }
        LogUtils2.i("TaskMonitorBinder", "bindIfNeeded($playId): $bound")
    }

    fun unbind() {
        if (!bound) return
        // The death link is removed before unbinding, so a later death of this binder no longer
        // reaches deathRecipient; binder is cleared either way.
        binder?.unlinkToDeath(deathRecipient, 0)
        binder = null
        try {
            context.unbindService(serviceConnection)
            LogUtils2.i("TaskMonitorBinder", "unbind: success")
        } catch (e: Throwable) {
            ErrorLog.report("unbind failed: ", e.message, "TaskMonitorBinder")
        }
        // bound is reset even when unbindService throws, so the next bindIfNeeded binds again.
        bound = false
    }

    private companion object {
        const val ACTION_TASK_MONITOR = "com.coloros.shortcuts.action.TASK_MONITOR"
        const val TASK_MONITOR_PACKAGE = "com.coloros.shortcuts"
    }
}
