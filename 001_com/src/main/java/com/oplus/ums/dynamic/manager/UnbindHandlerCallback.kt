/*
 * Handles message 999 on the unbind looper thread. It stops the running service and clears the
 * helper's lifecycle handler and thread fields under mLock. It then quits this looper so the
 * thread can end; other message codes are ignored and errors are logged.
 */
package com.oplus.ums.dynamic.manager

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import kotlin.concurrent.withLock

internal class UnbindHandlerCallback(private val helper: RunningServiceHelper, private val looper: Looper) : Handler.Callback {

    override fun handleMessage(msg: Message): Boolean {
        try {
            // 收到解绑消息(999)，让service自行结束并清理生命周期Handler
            if (msg.what == 999) {
                LogUtils.info("RunningServiceHelper", "postUnbindMsg unbindService in")

                helper.mRunningService?.asyncKillSelf()
                helper.mRunningService = null
                helper.mLock.withLock {
                    helper.mLifeHandler?.removeCallbacksAndMessages(null)
                    helper.mLifeHandler = null
                    helper.mUnbindWeakLooperThread = null
                }
                // Quit comes last, after the helper fields are cleared.
                looper.quit()
            }
        } catch (e: Throwable) {
            LogUtils.printError("RunningServiceHelper", "postUnbindMsg mLifeThread error: $e")
        }
        // Returning true marks every message as handled, including ignored codes.
        return true
    }
}
