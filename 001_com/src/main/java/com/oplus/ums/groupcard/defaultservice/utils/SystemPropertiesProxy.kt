/*
 * Reads the display density in dpi, choosing the source by Android version and returning -1 on any
 * error.
 */
package com.oplus.ums.groupcard.defaultservice.utils

import android.os.Build
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.system.SystemPropertyAccessor2
import com.oplus.wrapper.os.SystemProperties

object SystemPropertiesProxy {

    /**
     * 获取显示目前显示的dpi值.
     *
     * @return dpi值，设置异常返回-1.
     */
    @JvmStatic
    fun getDisplayDensity(): Int {
        Result.runCatching {
            // The return inside the inline runCatching leaves getDisplayDensity directly; above
            // API 33 the persisted property is read, with -1 when it is unset.
            return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                SystemProperties.getInt(
                    "persist.sys.display.density", -1
                )
            } else {
                SystemPropertyAccessor2.getDisplayDensity()
            }
        }.onFailure {
            LogUtils2.e("SystemPropertiesProxy", "systemPropertiesGetInt error , ${it.message}")
        }
        // Reached only when the read threw.
        return -1
    }
}
