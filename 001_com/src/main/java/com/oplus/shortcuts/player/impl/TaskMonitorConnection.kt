package com.oplus.shortcuts.player.impl

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.oplus.ums.common.logger.LogUtils2

/** Connection of [TaskMonitorBinder]: keeps the monitor's binder and watches it for death. */
class TaskMonitorConnection(private val owner: TaskMonitorBinder) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        LogUtils2.i("TaskMonitorBinder", "onServiceConnected: $name")
        owner.binder = service
        try {
            service?.linkToDeath(owner.deathRecipient, 0)
        } catch (e: Throwable) {
            // The monitor is already gone: handle it as its death.
            owner.deathRecipient.binderDied()
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        LogUtils2.i("TaskMonitorBinder", "onServiceDisconnected: $name")
    }
}
