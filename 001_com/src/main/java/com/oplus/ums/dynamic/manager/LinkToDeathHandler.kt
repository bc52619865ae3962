package com.oplus.ums.dynamic.manager

import android.os.IBinder
import com.oplus.ums.common.logger.LogUtils2

/**
 * Notes the death of the running service's process. The binding was made with BIND_AUTO_CREATE,
 * so the system starts the service again and reconnects it.
 */
class LinkToDeathHandler : IBinder.DeathRecipient {
    override fun binderDied() {
        LogUtils2.w("RunningServiceHelper", "binderDied: running service died")
    }
}
