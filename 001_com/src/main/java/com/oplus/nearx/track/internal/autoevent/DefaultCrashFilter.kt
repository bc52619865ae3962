package com.oplus.nearx.track.internal.autoevent

import com.oplus.nearx.track.ExceptionTracker
import com.oplus.nearx.track.internal.utils.LogHelper

internal class DefaultCrashFilter : ExceptionTracker {

    override fun filter(thread: Thread, throwable: Throwable): Boolean {
        // Only throwables whose stack trace text contains this package name pass the filter.
        return LogHelper.getStackTraceString(throwable).contains("com.oplus.nearx.track")
    }

    override fun getKvProperties(): Map<String, String>? {
        return null
    }

    override fun getModuleVersion(): String {
        // Module version reported with filtered crashes.
        return "3.4.31.2"
    }

}
