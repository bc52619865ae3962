package com.oplus.shortcuts.player.impl

import android.content.Context
import android.os.IBinder
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.shortcuts.news.player.NewsPlayerService
import app.pool.ErrorLog

class TaskMonitorBinder(context: NewsPlayerService, val onBinderDied: () -> Unit) {
    val context: Context = context
    val serviceConnection = TeltaVelHost(this)
    val deathRecipient = TaskMonitorDeathRecipient(this)
    var binder: IBinder? = null
    var bound = false

    /**
     * Returns early when not bound, so repeated calls are harmless.
     */
    fun unbind() {
        if (!bound) return
        // Unlinking before unbinding keeps a later death notice for this binder from firing after
        // the connection is dropped.
        binder?.unlinkToDeath(deathRecipient, 0)
        binder = null
        try {
            context.unbindService(serviceConnection)
            LogUtils2.i("TaskMonitorBinder", "unbind: success")
        } catch (e: Throwable) {
            ErrorLog.report("unbind failed: ", e.message, "TaskMonitorBinder")
        }
        // bound is cleared even when unbindService throws, so a failed unbind is never retried.
        bound = false
    }
}
