/*
 * Reports storage figures in whole megabytes through StorageStatsManager, which is fetched from
 * the application context on every call. Each method starts at 0 and divides the byte count by
 * 1024*1024. It returns 0 if the service is absent or any Throwable is thrown, so a failure looks
 * the same to callers as an empty result.
 */
package com.oplus.ums.common.storagesize

import android.app.usage.StorageStatsManager
import android.content.Context
import android.os.Build
import android.os.Process
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.logger.LogUtils2
import java.util.UUID

class StorageSizeImpl : StorageSizeProvider {
    /**
     * Sums app, cache, data and external cache bytes for the package on the volume given by uuid,
     * for the current process's user only. Example: 3,000,000 total bytes gives 2, since Long
     * division truncates.
     */
    override fun getAppSize(packageName: String, uuid: UUID): Long {
        LogUtils2.d(TAG, "getAppTotalSize, Build.VERSION.SDK_INT: ${Build.VERSION.SDK_INT}")
        var sdCardSize = 0L
        try {
            val storageStatsManager = UmsEnv.getApplicationContext().getSystemService(Context.STORAGE_STATS_SERVICE)
            if (storageStatsManager != null) {
                val storageStats = (storageStatsManager as StorageStatsManager).queryStatsForPackage(uuid, packageName, Process.myUserHandle())
                sdCardSize = (storageStats.appBytes + storageStats.cacheBytes + storageStats.dataBytes + storageStats.externalCacheBytes) / (1024 * 1024)
            }
            LogUtils2.v(TAG, "getAppTotalSize, size: $sdCardSize MB")
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "getAppTotalSize, exception：$e")
        }
        return sdCardSize
    }

    /**
     * Returns the total byte capacity of the volume given by uuid, converted to megabytes, which
     * is also what the log text labels it.
     */
    override fun getCacheSize(uuid: UUID): Long {
        LogUtils2.d(TAG, "getDeviceTotalSize, Build.VERSION.SDK_INT: ${Build.VERSION.SDK_INT}")
        var sdCardSize = 0L
        try {
            val storageStatsManager = UmsEnv.getApplicationContext().getSystemService(Context.STORAGE_STATS_SERVICE)
            if (storageStatsManager != null) {
                sdCardSize = (storageStatsManager as StorageStatsManager).getTotalBytes(uuid) / (1024 * 1024)
            }
            LogUtils2.v(TAG, "getDeviceTotalSize, size: $sdCardSize MB")
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "getDeviceTotalSize, exception：$e")
        }
        return sdCardSize
    }

    /**
     * Returns the free bytes on the volume given by uuid in megabytes. Less than 1 MB free comes
     * back as 0.
     */
    override fun getDataSize(uuid: UUID): Long {
        LogUtils2.d(TAG, "getDeviceFreeSize, Build.VERSION.SDK_INT: ${Build.VERSION.SDK_INT}")
        var sdCardSize = 0L
        try {
            val storageStatsManager = UmsEnv.getApplicationContext().getSystemService(Context.STORAGE_STATS_SERVICE)
            if (storageStatsManager != null) {
                sdCardSize = (storageStatsManager as StorageStatsManager).getFreeBytes(uuid) / (1024 * 1024)
            }
            LogUtils2.v(TAG, "getDeviceFreeSize, size: $sdCardSize MB")
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "getDeviceFreeSize, exception：$e")
        }
        return sdCardSize
    }

    companion object {
        private const val TAG = "StorageSizeImpl"
    }
}
