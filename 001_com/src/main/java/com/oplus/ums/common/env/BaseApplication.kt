/*
 * An Application base that publishes itself to UmsEnv and AppContextHolder in attachBaseContext,
 * so later code can read the context, and then starts the UTrace SDK.
 */
package com.oplus.ums.common.env

import android.app.Application
import android.content.Context
import com.oplus.ums.common.logger.logI
import com.oplus.ums.common.logger.logW
import com.oplus.ums.common.utils.ApplicationUtil
import com.oplus.ums.common.utils.ProcessUtils
import com.oplus.utrace.sdk.UTraceApp
import context.AppContextHolder

open class BaseApplication : Application() {
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        UmsEnv.applicationContext = this
        AppContextHolder.init(this)
        // A UTrace failure is only logged, so startup continues. A failure also skips the
        // process-name log line.
        runCatching {
            initUTraceSdk()
            logI(TAG, 10) { "BaseApplication 当前进程名为： -> ${ProcessUtils.processName}" }
        }.onFailure { t ->
            logW(TAG) { "initUTraceSdk() exception=$t" }
        }
    }

    private fun initUTraceSdk() {
        UTraceApp.init(this)
        // Flag 1 follows the OS-version check, and flag 4 is always 0.
        UTraceApp.setFlag(1, if (ApplicationUtil.isAboveOsVersion14()) 1 else 0)
        UTraceApp.setFlag(4, defaultValue)
    }

    companion object {
        private const val TAG = "BaseApplication"
        private const val defaultValue = 0
    }
}
