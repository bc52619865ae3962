package utils

import android.os.Trace

/**
 * System trace sections of the plug-in. A [force]d section is always written; the others only
 * while tracing is on.
 */
object TraceHelper {
    fun beginSection(name: String, force: Boolean) {
        if (force || Trace.isEnabled()) Trace.beginSection(name.take(127))
    }

    fun endSection(force: Boolean) {
        if (force || Trace.isEnabled()) Trace.endSection()
    }
}
