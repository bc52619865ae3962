/*
 * Reads the OTA build-version system property once, on first access, and keeps it.
 */
package com.oplus.utrace.core.utils

import com.oplus.utrace.utils.SystemPropertyAccessor

object VersionUtils {
    const val TAG = "UTrace.Core.VersionUtils"

    private const val OTA = "ro.build.version.ota"

    val otaVersion by lazy {
        SystemPropertyAccessor.get(OTA)
    }
}
