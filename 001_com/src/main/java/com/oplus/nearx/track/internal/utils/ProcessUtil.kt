/*
 * Works out the name of the process the code runs in and caches it, then tells whether this is the
 * main process by comparing that name with the package name.
 */
package com.oplus.nearx.track.internal.utils

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper

/**
 * Which process the SDK runs in; the main process is the one named after the package.
 */
object ProcessUtil {
    /**
     * Computed once per process. The platform call is tried first; if it returns null, the code
     * looks for this pid among the running app processes. If both fail, the name is an empty
     * string.
     */
    private val myProcessName: String by lazy {
        Application.getProcessName() ?: runCatching {
            val manager = GlobalConfigHelper.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            manager.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
        }.getOrNull() ?: ""
    }

    @JvmStatic
    fun getProcessName(): String = myProcessName

    @JvmStatic
    fun getCurrentProcessName(): String = myProcessName

    /**
     * An empty name never equals the package name, so it gives false. Only a failure while reading
     * the package name gives true.
     */
    @JvmStatic
    fun isMainProcess(): Boolean = runCatching { myProcessName == GlobalConfigHelper.context.packageName }.getOrDefault(true)
}
