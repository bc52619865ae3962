/*
 * Runs one cache cleanup pass: it gives a CleanupTask the set of package hashes that
 * ServiceDeployManager.startInstall is installing right now, runs cleanup stages 1, 2 and 3 in
 * that order, and runs stage 4 only when getInUseSizeBytes returns true. Each startInstall that
 * finds a repository entry queues one of these tasks after it removes its own hash from that set.
 */
package com.garsatia.server.content.servicedeploy

import android.os.Environment
import android.os.StatFs
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.garsatia.server.content.servicedeploy.internal.CleanupTask

class CacheCleanupTask : Runnable {
    override fun run() {
        val currentTimeMillis = System.currentTimeMillis()
        LogUtils.info("ServiceDeployManager", "Start cleanup")
        (ServiceDeployManager.installingSetLazy.value as Set<String>).apply {
            CleanupTask(this).apply {
                LogUtils.info("Cleanup", "cleanup start.")
                val cleanupStartTime = System.currentTimeMillis()
                cleanup(1)
                cleanup(2)
                cleanup(3)
                if (getInUseSizeBytes()) {
                    cleanup(4)
                }
                LogUtils.info("Cleanup", "The cleanup costs ${System.currentTimeMillis() - cleanupStartTime} ms")
            }
        }
        LogUtils.info("ServiceDeployManager", "Start end，It costs ${System.currentTimeMillis() - currentTimeMillis}ms")
    }

    // True when too many packages are installed, or when many are installed and free space is low
    private fun getInUseSizeBytes(): Boolean {
        val upkSize = CleanupTask.getRepository().installInfoDao().getCount()
        val notifyUpkSize = upkSize >= 200
        // The free-space check applies only above 20 install rows. For example, 50 rows with 300
        // MiB free gives true, 15 rows gives false however little space is left, and 200 or more
        // rows always gives true.
        val notifyMemorySize = if (upkSize > 20) {
            Environment.getDataDirectory().let { file ->
                StatFs(file.path).run {
                    val availableSpaceValue = blockSizeLong * availableBlocksLong / (1024 * 1024)
                    500L > availableSpaceValue
                }
            }
        } else {
            false
        }
        return notifyUpkSize || notifyMemorySize
    }
}
