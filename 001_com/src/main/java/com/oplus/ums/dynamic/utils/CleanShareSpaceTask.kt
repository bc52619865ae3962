/*
 * Runs one clean of a service's folder and the shared space while holding a lock, so cleans that
 * share the lock never overlap.
 */
package com.oplus.ums.dynamic.utils

import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

class CleanShareSpaceTask(
    private val reentrantLock: ReentrantLock,
    private val cleanUtil: CleanShareSpaceTaskUtil,
    private val serviceId: String,
    private val runningServicePaths: ConcurrentHashMap<String, String?>,
    private val onTaskFinished: () -> Unit,
) : Runnable {

    override fun run() {
        // If the lock is not free within one second, nothing is cleaned and onTaskFinished is not
        // called.
        if (reentrantLock.tryLock(1, TimeUnit.SECONDS)) {
            try {
                cleanUtil.cleanFileInServiceFolder(serviceId)
                cleanUtil.cleanShareSpaceFolders(runningServicePaths)
            } finally {
                reentrantLock.unlock()
                // Runs after unlock even when a clean throws, so the callback always sees the lock
                // released.
                onTaskFinished.invoke()
            }
        } else {
            LogUtils.error(TAG, "startCleanTask return, tryLock fail")
        }

    }

    companion object {
        private const val TAG = "CleanShareSpaceTaskUtil"
    }
}
