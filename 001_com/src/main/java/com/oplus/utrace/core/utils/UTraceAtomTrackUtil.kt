/*
 * Reports the tracing process's create and destroy events as a stats atom. Events are written only
 * when external flags are present and report a domestic build. Each event carries the state, then
 * the process name, then a wall-clock timestamp.
 */
package com.oplus.utrace.core.utils

import com.oplus.utrace.core.UTraceManagerApp
import com.oplus.utrace.utils.Logs
import com.oplus.wrapper.util.StatsEvent
import com.oplus.wrapper.util.StatsLog

object UTraceAtomTrackUtil {

    private const val TAG = "UTrace.Core.UTraceStatsLog"

    private const val ATOM_ID = 100257

    object UTraceProcessName {
        const val ULE = 1
        const val UTRACE = 2
        const val HEADSET = 3
    }

    object UTraceProcessState {
        const val CREATE = 1
        const val DESTROY = 2
    }

    @JvmStatic
    private fun checkIsDomestic(function: () -> Unit) {
        val externalFlags = UTraceManagerApp.externalFlags
        if (externalFlags?.isDomestic == true) {
            function()
        }
    }

    @JvmStatic
    fun onCreate() {
        checkIsDomestic {
            Logs.i(TAG, "UTraceStatsLog>>>>onCreate")
            writeStatsEvent(UTraceProcessName.UTRACE, UTraceProcessState.CREATE)
        }
    }

    @JvmStatic
    fun onDestroy() {
        checkIsDomestic {
            Logs.i(TAG, "UTraceStatsLog>>>>onDestroy")
            writeStatsEvent(UTraceProcessName.UTRACE, UTraceProcessState.DESTROY)
        }
    }

    /**
     * processName   1 ULE  2 UTrace 3 耳机
     * processState  1 create   2 destroy
     */
    @Suppress("SameParameterValue")
    @JvmStatic
    private fun writeStatsEvent(processName: Int, processState: Int) {
        Logs.i(TAG,
            "startCheckProcessLife--->processName=$processName,processState=$processState")
        runCatching {
            // Wall-clock milliseconds, not elapsed realtime, so the value follows system clock
            // changes.
            val time = System.currentTimeMillis()
            val statsBuilder = StatsEvent.newBuilder()
            statsBuilder.setAtomId(ATOM_ID)
            // Written state first, then name, the reverse of the parameter order.
            statsBuilder.writeInt(processState)
            statsBuilder.writeInt(processName)
            statsBuilder.writeLong(time)
            StatsLog.write(statsBuilder.build())
        }.onFailure {
            Logs.i(TAG, "startCheckProcessLife====${it.message}")
        }
    }
}
