package com.oplus.nearx.track.internal.common.content

import com.oplus.nearx.track.internal.utils.LogHelper

/** Logs a value the SDK read from the device, built only while its debug logging is on. */
object DeviceValueLogger {
    @JvmStatic
    fun debug(message: () -> String) {
        DebugOnlyRunner.execute { LogHelper.logger.d("PhoneMsgUtil", message()) }
    }
}
