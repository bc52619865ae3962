package com.oplus.garsatia.ums.headset

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.thread.ThreadPools

/**
 * Messages 102 and 101 are handled on the main looper, so start and stop requests are processed
 * one at a time in arrival order.
 */
object HeadsetServiceHandler {

    val serviceHandler: Handler =
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    // 102: really start the headset service
                    102 -> {
                        LogUtils2.print("ServiceManager", "realStartHeadsetService")
                        try {
                            // A pending stop (101) is dropped before starting, so a queued stop
                            // cannot undo this start.
                            serviceHandler.removeMessages(101)
                            // Argument 1 marks the start setting; the stop branch passes 0
                            // instead.
                            val saveServiceSettingTask = SaveServiceSettingTask(1)
                            ThreadPools.execute(saveServiceSettingTask)
                        } catch (e: Exception) {
                            LogUtils2.log(10, "ServiceManager", "realStartHeadsetService fail, msg = ${e.message}")
                        }
                    }

                    // 101: really stop the headset service
                    101 -> {
                        LogUtils2.print("ServiceManager", "realStopHeadsetService")
                        val saveServiceSettingTask = SaveServiceSettingTask(0)
                        ThreadPools.execute(saveServiceSettingTask)
                    }
                }
                // The base handler runs for every message, including unknown codes, which this
                // switch ignores.
                super.handleMessage(msg)
            }
        }

    /** Starts the headset service at once; a stop still pending is dropped by the start. */
    fun startHeadsetService() {
        serviceHandler.sendEmptyMessage(102)
    }

    /** Stops the headset service after [delayTime] ms, unless a start comes first. */
    fun stopHeadsetService(delayTime: Long) {
        serviceHandler.removeMessages(101)
        serviceHandler.sendEmptyMessageDelayed(101, delayTime)
    }

}
