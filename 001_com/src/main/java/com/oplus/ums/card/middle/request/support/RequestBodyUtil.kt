/*
 * Holds shared body helpers: the JSON media type used for locally built response bodies, and a
 * drain of a source's remaining bytes bounded by a temporary timeout.
 */
package com.oplus.ums.card.middle.request.support

import okio.Buffer
import okio.BufferedSource
import java.io.InterruptedIOException
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import okhttp3.MediaType.Companion.toMediaTypeOrNull

object RequestBodyUtil {

    val jsonMediaType = "application/json; charset=UTF-8".toMediaTypeOrNull()

    /**
     * 在最多 100 个 [timeUnit] 时长内读取并丢弃 [source] 的剩余数据，超时返回 false；
     * 结束后恢复原有的截止时间
     */
    @JvmStatic
    fun discardWithTimeout(source: BufferedSource, timeUnit: TimeUnit): Boolean {
        val now = System.nanoTime()
        // This is the time left on any existing deadline, or Long.MAX_VALUE when none is set; the
        // finally block uses that marker to choose how to restore.
        val timeoutDeadline =
            if (source.timeout().hasDeadline()) source.timeout().deadlineNanoTime() - now else Long.MAX_VALUE

        // The temporary deadline is the earlier of the existing one and 100 units. For example,
        // with MILLISECONDS and 40 ms already left, the cap stays 40 ms.
        source.timeout().deadlineNanoTime(now + minOf(timeoutDeadline, timeUnit.toNanos(100)))
        return try {
            val skipBuffer = Buffer()
            // Reads up to 8192 bytes per pass and clears the buffer each time, so memory stays
            // bounded; -1 marks the end of the stream.
            while (source.read(skipBuffer, 8192L) != -1L) {
                skipBuffer.clear()
            }
            true
        } catch (e: InterruptedIOException) {
            false
        } finally {
            // Restores the original state: it clears a deadline that did not exist before,
            // otherwise it sets the deadline back to the same absolute time.
            if (timeoutDeadline == Long.MAX_VALUE) {
                source.timeout().clearDeadline()
            } else {
                source.timeout().deadlineNanoTime(now + timeoutDeadline)
            }
        }
    }
}
