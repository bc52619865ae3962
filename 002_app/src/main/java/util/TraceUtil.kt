package util

import android.os.Trace

/** Trace sections of the card SDK; names longer than the 127 characters a section takes are cut. */
object TraceUtil {
    @JvmStatic
    fun begin(name: String) = Trace.beginSection(name.take(127))

    @JvmStatic
    fun end() = Trace.endSection()

    @JvmStatic
    fun beginSection(name: String) = begin(name)

    @JvmStatic
    fun endSection() = end()

    @JvmStatic
    fun traceBegin(name: String) = begin(name)

    @JvmStatic
    fun traceEnd() = end()
}
