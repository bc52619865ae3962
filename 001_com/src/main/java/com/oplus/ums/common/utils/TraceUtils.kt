package com.oplus.ums.common.utils

import android.os.Trace

/**
 * Named sections of the system trace; each begin is closed by the next end on the same thread.
 */
object TraceUtils {
    @JvmStatic
    fun beginSection(name: String) = Trace.beginSection(name)

    @JvmStatic
    fun endSection() = Trace.endSection()

    @JvmStatic
    fun begin(name: String) = beginSection(name)

    @JvmStatic
    fun end() = endSection()
}
