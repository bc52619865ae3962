/*
 * When the remote binder dies, marks the owner unbound, clears its binder reference and then calls
 * its onBinderDied hook.
 */
package com.oplus.shortcuts.player.impl

import android.os.IBinder
import com.oplus.shortcuts.common.log.Logger3

private const val TAG = "TaskMonitorBinder"

class TaskMonitorDeathRecipient(private val owner: TaskMonitorBinder) : IBinder.DeathRecipient {
    override fun binderDied() {
        Logger3.error(TAG, "\uD83D\uDC80 TaskMonitorService died, trigger stop")
        owner.bound = false
        owner.binder = null
        owner.onBinderDied()
    }
}
