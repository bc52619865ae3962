@file:JvmName("UTraceProviderKt")

package com.oplus.utrace.core.provider

import com.oplus.utrace.core.utils.callingPkg
import com.oplus.utrace.lib.PackageNames
import com.oplus.utrace.lib.SdkConfigData

// Callers outside the demo and key apps get a config with tracing and logging switched off.
internal fun SdkConfigData.excludeNonKeyApps(calling: String = callingPkg): SdkConfigData {
    // Uses the caller's package by default. Membership in either list returns the config
    // unchanged.
    val isDemoApps = calling in PackageNames.UTRACE_DEMO_APPS
    val isKeyApps = calling in PackageNames.KEY_APPS
    return if (isDemoApps || isKeyApps) {
        this
    } else {
        // Only the enable flags are cleared, plus a fresh expiry. The other limits pass through
        // unchanged, and a null hLogCtrl stays null.
        copy(
            enabled = false,
            hLogCtrl = hLogCtrl?.copy(enabled = false, enabledV2 = false),
            nextExpireTime = SdkConfigData.expireTime()
        )
    }
}
