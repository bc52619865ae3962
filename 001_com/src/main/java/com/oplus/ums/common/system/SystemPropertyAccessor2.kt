/*
 * Reads system properties through the SystemProperties wrapper. Each read runs inside runCatching,
 * so a throwing read is logged under TAG and replaced by the default value instead of propagating
 * to the caller.
 */
package com.oplus.ums.common.system

import com.oplus.ums.common.logger.LogUtils2
import com.oplus.wrapper.os.SystemProperties

object SystemPropertyAccessor2 {
    private const val TAG = "SystemPropertyAccessor"

    fun getDisplayDensity(): Int {
        val defValue = -1
        val result = runCatching {
            SystemProperties.getInt("persist.sys.display.density", defValue)
        }
        result.onFailure {
            LogUtils2.error(TAG, "getInt error key=persist.sys.display.density! ${it.message}")
        }
        // Yields -1 when the read throws, so callers should treat -1 as meaning no usable density.
        return result.getOrDefault(defValue)
    }

    fun getBooleanProperty(key: String, defaultValue: Boolean): Boolean {
        val result = runCatching {
            SystemProperties.getBoolean(key, defaultValue)
        }
        result.onFailure {
            LogUtils2.error(TAG, "getBoolean error key=$key! ${it.message}")
        }
        return result.getOrDefault(defaultValue)
    }
}
