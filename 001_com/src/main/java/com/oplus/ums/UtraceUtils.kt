package com.oplus.ums

import android.content.Context
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.utils.ApplicationUtil

/**
 * Start-up of the trace core: picks the OS version the core runs for.
 */
object UtraceUtils {
    private const val TAG = "UtraceUtils"

    // Newest supported OS version first, 13 as the fallback
    val osVersion: Int by lazy {
        val osVersion = if (ApplicationUtil.isAboveOsVersion15()) {
            15
        } else if (ApplicationUtil.isAboveOsVersion14()) {
            14
        } else {
            13
        }
        LogUtils2.debug(TAG, "initUTraceCore() osVersion=$osVersion")
        osVersion
    }

    fun init(context: Context) {
        LogUtils2.d(TAG, "init, process = ${context.packageName}, osVersion = $osVersion")
    }
}
