/*
 * Derives package names from process names, and looks up the pid of a running process by its exact
 * process name.
 */
package com.garsatia.server.common.utils

import com.oplus.ums.common.logger.LogUtils2

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import kotlin.jvm.JvmStatic

object ProcessUtils {
    private const val TAG = "ProcessUtils"

    @JvmStatic
    fun getPackageNameFromProcessName(hostProcessName: String): String {
        // The text before the first colon is the package. For example, "com.a.b:remote" gives
        // "com.a.b", while a name without a colon is returned unchanged.
        val index = hostProcessName.indexOf(':')
        val packageName = if (index >= 0) {
            hostProcessName.substring(0, index)
        } else {
            hostProcessName
        }
        LogUtils2.i(TAG, "getPackageNameFromProcessName, hostProcessName = $hostProcessName, packageName = $packageName")
        return packageName
    }

    @JvmStatic
    fun getProcessIdByProcessName(context: Application, processName: String): Int? {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // Returns null when the activity service is unavailable, the process list is null, or no
        // process name matches exactly.
        val pid = am?.runningAppProcesses?.firstOrNull { it.processName == processName }?.pid
        LogUtils2.info(TAG) { "getProcessIdByProcessName, processName = $processName, pid = $pid" }
        return pid
    }
}
