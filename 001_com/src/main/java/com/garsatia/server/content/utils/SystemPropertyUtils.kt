package com.garsatia.server.content.utils

import com.garsatia.server.common.utils.DeviceUtils
import com.oplus.os.OplusBuild
import com.oplus.ums.card.common.SystemPropertiesProxy

/**
 * The device facts that the content SDK's preset scene cards depend on. Written from its callers.
 */
object SystemPropertyUtils {
    fun isPad(): Boolean = DeviceUtils.isTablet()

    /** A confidential (unreleased) build. */
    fun isSoftwareConfidential(): Boolean = SystemPropertiesProxy.getBoolean("ro.version.confidential")

    /** The OS version level that the device runs. */
    fun getLastLevel(): Int = OplusBuild.getOplusOSVERSION()

    fun getProperty(key: String): String? = SystemPropertiesProxy.getString(key).ifEmpty { null }
}
