/*
 * Handler callback that acts only on message code 1: it pulls two values from the message data,
 * logs them, and hands the trace upload to the uninstall utilities with the provider's context and
 * result setter.
 */
package com.oplus.ums.groupcard.provider

import android.os.Bundle
import android.os.Handler
import android.os.Message
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.groupcard.uninstall.GroupCardUninstallUtils

/**
 * [Handler] callback that handles the removal result. A real removal coming from source 4
 * uploads an uninstall trace.
 */
class ResultHandler(val provider: RemoveGroupCardProvider) : Handler.Callback {
    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == 1) {
            // Missing keys read as false and -1, so a message without this data uploads nothing.
            val realRemoveSuccess = msg.data?.getBoolean("isRemoved", false) ?: false
            val removeResource = msg.data?.getInt("removeSource", -1) ?: -1
            LogUtils2.info(
                "RemoveGroupCardProvider",
                "realRemoveSuccess:$realRemoveSuccess,removeResource:$removeResource"
            )
            if (realRemoveSuccess && removeResource == 4) {
                val bundle = Bundle().apply {
                    putInt("from_source", 1)
                    putInt("uninstall_state", 1)
                }
                GroupCardUninstallUtils.uploadUninstallTrace(
                    this@ResultHandler.provider.getContext(),
                    bundle,
                    this@ResultHandler.provider.setUninstallStatusResult
                )
            }
            // Returning false lets the Handler's own handleMessage run as well; other codes return
            // true and stop there with no work done.
            return false
        } else {
            return true
        }
    }
}
