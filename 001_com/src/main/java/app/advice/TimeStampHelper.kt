/*
 * Holds process-wide lazy values and a flag that track whether the system start time has been
 * stored. The feature switch gates isStartTimeUnset. recordSystemStartTime saves the
 * elapsed-realtime stamp in SharedPrefs and sets the flag, so later checks report the start time
 * as set.
 */
package app.advice

import android.app.ActivityManager
import android.app.OplusActivityManager
import android.os.SystemClock
import app.prefs.SharedPrefs
import context.AppContextHolder
import com.garsatia.server.common.utils.AccessUtil
import com.oplus.ums.common.logger.LogUtils2
import java.util.concurrent.atomic.AtomicBoolean

object TimeStampHelper {
    /*
    Cache system process ID.
     */
    @JvmField
    val systemPidLazy = lazy { getCurrentSystemPid() }

    @JvmField
    val featureEnabledLazy = lazy {
        ums_configuration.enableAddScoreRequestHeader
    }

    /*
    Check if the system startup time was recorded.
     */
    @JvmField
    val startTimeRecorded = AtomicBoolean(false)

    /**
     * Finds the pid of the process named system, using the Oplus API when it is available and
     * ActivityManager otherwise. It returns null when no such process is listed and 0 when the
     * lookup throws.
     */
    fun getCurrentSystemPid(): Int? {
        var pid: Int? = null
        try {
            if (AccessUtil.isOplusApiAvailable()) {
                pid = OplusActivityManager().runningProcesses.firstOrNull {
                    processItem ->
                    processItem.getProcessName() == "system"
                }?.getPid()
            } else {
                val am = AppContextHolder.instance.getApplication().getSystemService(ActivityManager::class.java)
                pid = am?.getRunningAppProcesses()?.firstOrNull { processInfo ->
                    processInfo.processName == "system"
                }?.pid
            }
        } catch (throwable: Throwable) {
            LogUtils2.error("TimeStampHelper", "getCurrentSystemPid error ${throwable.message}")
            pid = 0
        }
        LogUtils2.info("TimeStampHelper", "getCurrentSystemPid pid $pid")
        return pid
    }

    fun isFeatureEnabled() : Boolean = featureEnabledLazy.value

    @JvmStatic
    fun isStartTimeUnset(): Boolean {
        // With the feature switch off this reports false, so callers never see the start time as
        // unset.
        if (!isFeatureEnabled()) {
            return false
        }
        return !startTimeRecorded.get()
    }

    @JvmStatic
    fun recordSystemStartTime() {
        val elapsedRealtime = SystemClock.elapsedRealtime()
        //更新开机启动时间戳
        SharedPrefs.edit()?.putLong("system_start_time", elapsedRealtime)?.apply()
        startTimeRecorded.set(true)
    }
}
