package com.oplus.ums

import android.content.Context
import androidx.window.embedding.OsTaskSupplier
import com.garsatia.server.common.utils.AccessUtil
import com.garsatia.server.connect.BuildConfig
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.utrace.core.UTraceExternalFlags
import com.oplus.utrace.core.UTraceManagerApp

/**
 * Start-up of the trace core: hands it the flags it checks before it traces or asks the cloud (the OS
 * version it runs for, the domestic flavour, whether cloud data may be used, the build type).
 */
object UtraceUtils {
    private const val TAG = "UtraceUtils"

    // Newest supported OS version first, 13 as the fallback (OsTaskSupplier kind 5 logs the choice)
    val osVersion: Int by lazy { OsTaskSupplier(5).invoke() as Int }

    fun init(context: Context) {
        LogUtils2.d(TAG, "init, process = ${context.packageName}, osVersion = $osVersion")
        UTraceManagerApp.setUTraceExternalFlags(object : UTraceExternalFlags {
            // The app takes cloud data only for the device owner, as its other cloud requests do.
            override fun allowCloudData() = AccessUtil.hasAccess(context)
            override val isDomestic = BuildConfig.FLAVOR_region == "domestic"
            override val osVersion = this@UtraceUtils.osVersion
            override val buildType: String = BuildConfig.BUILD_TYPE
        })
    }
}
