/*
 * Finds the current process name, first from Application.getProcessName and otherwise by matching
 * this pid among running app processes, and caches both the name and whether it equals the package
 * name, the default main-process name.
 */
package com.oplus.ums.common.utils

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.logger.LogUtils2

/**
 * description  进程相关工具类
 */
object ProcessUtils {

    private const val PROCESS_TAG = "ProcessUtils"

    /**
     * Main process means the name equals the application's package name; a null name makes this
     * false for the life of the process.
     */
    private val mainProcessLazy = lazy {
        getCurrentProcessName() == UmsEnv.applicationContext.packageName
    }

    private val processNameLazy = lazy { getCurrentProcessName() }

    val processName: String?
        get() = processNameLazy.value

    /**
     * 获取当前进程名
     */
    @JvmStatic
    fun getCurrentProcessName(): String? {
        var processName: String? = Application.getProcessName()
        if (processName == null) {
            // 通过ActivityManager按当前pid查找进程名
            val context = UmsEnv.applicationContext
            val myPid = android.os.Process.myPid()
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Null when the running-process list is null or holds no entry with this pid.
            processName = activityManager.runningAppProcesses?.firstOrNull { it.pid == myPid }?.processName
        }
        LogUtils2.v(tag = PROCESS_TAG) { "getCurrentProcessNameByApplication: processName = $processName" }
        return processName
    }

    /**
     * 是否是主进程
     */
    fun isMainProcess() = mainProcessLazy.value
}
