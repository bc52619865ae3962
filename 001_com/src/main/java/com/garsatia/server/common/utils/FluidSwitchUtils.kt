package com.garsatia.server.common.utils

import android.content.Context
import com.oplus.ums.common.logger.LogUtils2

/**
 * Whether the fluid cloud is on for this device (written from its callers): its full or lite
 * entry feature. Without it, the fluid cloud's sub-domain and headset switches read as off.
 */
object FluidSwitchUtils {
    private const val TAG = "FluidSwitchUtils"

    @JvmStatic
    fun isFluidEnabled(context: Context): Boolean {
        val result = ServiceCheckUtils.isSupported(context)
        LogUtils2.d(TAG, FluidStatusLogFunction(result, 0))
        return result
    }
}
