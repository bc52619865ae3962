/*
 * Wraps OplusBuild and Settings lookups so each returns a fallback (false, 0 or an empty string)
 * instead of throwing, and keeps the version code in a process-wide lazy that
 * getCachedOsVersionCode reads.
 */
package com.oplus.ums.common.utils

import android.content.Context
import android.os.Build
import android.provider.Settings
import androidx.window.embedding.ErrorLogHelper
import com.oplus.os.OplusBuild
import com.oplus.ums.common.logger.LogUtils2

/**
 * description  操作系统相关工具类
 */
object OsUtils {

    private const val OS_TAG = "OSUtils"

    private val isAtLeastOS13_1Lazy = lazy { isAtLeastOS13_1() }

    private val oplusOsVersionLazy = lazy { getOplusOsVersion() }

    private val sdkVersionLazy = lazy { Build.VERSION.SDK_INT }

    private val oPlusOsVersionCodeLazy = lazy {
        getOplusOsVersionCode()
    }

    private val isAtLeastTLazy = lazy { Build.VERSION.SDK_INT >= 33 }

    /**
     * The first call runs getOplusOsVersionCode and every later call returns that stored value,
     * even when it was the 0 fallback.
     */
    fun getCachedOsVersionCode(): Int = oPlusOsVersionCodeLazy.value

    @JvmStatic
    fun isAtLeastOS13_1(): Boolean {
        // 27 为 OS 13.1 的版本号
        return runCatching { OplusBuild.getOplusOSVERSION() >= 27 }
            .onFailure { ErrorLogHelper.logError("isAtLeastOS13_1 error = ", it.message, OS_TAG) }
            .getOrDefault(false)
    }

    /**
     * 用来判断设备是否完成了设置向导
     */
    @JvmStatic
    fun isDeviceProvisioned(context: Context): Boolean {
        return runCatching {
            // A missing setting reads as 0, so only a stored value of exactly 1 counts as
            // provisioned; a read failure gives false.
            Settings.Global.getInt(context.contentResolver, Settings.Global.DEVICE_PROVISIONED, 0) == 1
        }.onFailure { ErrorLogHelper.logError("GlobalSettings getInt failure: ", it.message, OS_TAG) }
            .getOrDefault(false)
    }

    /**
     * 获取OPLUS OS系统版本号
     */
    fun getOplusOsVersionCode(): Int {
        var version = 0
        runCatching {
            // Below API level 33 OplusBuild is not queried and the result stays 0.
            if (Build.VERSION.SDK_INT >= 33) {
                // Assigned before the log call, so the value survives if logging throws; a throw
                // from getOplusOSVERSION leaves 0.
                version = OplusBuild.getOplusOSVERSION()
            }
            LogUtils2.d(tag = OS_TAG) { "oPLUSOSVersionCode: $version" }
        }.onFailure {
            ErrorLogHelper.logError("oPLUSOSVersionCode: ", it.message, OS_TAG)
        }
        return version
    }

    /**
     * 获取OPLUS OS系统版本号
     */
    fun getOplusOsVersion(): String {
        return runCatching { OplusBuild.VERSION.RELEASE }
            .onFailure { ErrorLogHelper.logError("oPLUSOSVersion: ", it.message, OS_TAG) }
            .getOrDefault("")
    }
}
