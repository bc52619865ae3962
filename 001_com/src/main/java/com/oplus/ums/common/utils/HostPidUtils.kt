package com.oplus.ums.common.utils

import android.app.ActivityManager
import android.content.Context

/**
 * The pids of [pid2PackageName] whose process no longer runs that package (the process died, or
 * the pid now belongs to another package); null when the running processes can't be read.
 */
fun Context.getChangedPid(pid2PackageName: Map<Int, String>): HashSet<Int>? {
    val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return null
    val running = activityManager.runningAppProcesses ?: return null
    val runningPackages = HashMap<Int, Set<String>>()
    for (process in running) {
        runningPackages[process.pid] = process.pkgList?.toSet() ?: setOf(process.processName)
    }
    val changed = HashSet<Int>()
    for ((pid, packageName) in pid2PackageName) {
        if (runningPackages[pid]?.contains(packageName) != true) changed.add(pid)
    }
    return changed
}
