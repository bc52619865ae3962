/*
 * Gates log writes by Android level and shapes their text. debug, error and info wrap the message
 * in a task and hand it to logIfLevel, which runs it only when the level is at least the
 * threshold. minLevel is null, so the threshold is the shared defaultLevel that LogUtils2's
 * refresh sets to 1 or Log.INFO. Tasks call back into formatMessage. The one-argument forms use
 * the constructor tag: debug is skipped without one, while e and i use an empty tag.
 */
package com.oplus.ums.common.logger

import android.util.Log
import kotlin.math.min

class Logger2(
    private val tag: String? = null,
    private val label: String? = null,
) {
    private val minLevel: Int? = null

    fun debugIfTagged(message: String) {
        if (tag != null) {
            debug(tag, message)
        }
    }

    fun d(message: String) = debugIfTagged(message)

    fun debug(message: String) = debugIfTagged(message)

    fun e(message: String) = error(tag ?: "", message)

    fun e(subTag: String, message: String) = error(tag ?: "", "$subTag $message")

    fun i(subTag: String, msg: () -> String) = info(10, tag ?: "", "$subTag ${msg()}")

    @Suppress("UNCHECKED_CAST")
    fun debug(tag: String, message: String) {
        logIfLevel(Log.DEBUG, LogTask(tag, this, message) as () -> Unit)
    }

    fun error(tag: String, message: String) {
        logIfLevel(Log.ERROR, LogErrorTask(tag, this, message))
    }

    fun info(level: Int, tag: String, message: String) {
        logIfLevel(Log.INFO, LogInfoTask(tag, this, message, level))
    }

    fun logIfLevel(level: Int, task: () -> Unit) {
        if ((minLevel ?: defaultLevel) <= level) {
            task()
        }
    }

    /**
     * Example: a 3200-character text gives 3200/1500 = 2 with remainder 200, so 3 lines, all kept
     * when maxLines is 3 or more. A 20000-character text with maxLines 10 keeps only the first
     * 15000 characters.
     */
    fun formatMessage(maxLines: Int = 10, message: String, withThread: Boolean = false): String {
        val prefix = if (withThread) Thread.currentThread().name else ""
        val labelMessage = label?.let { "$it$prefix$message" } ?: "$prefix$message"
        val messageLength = labelMessage.length
        val maxLength = 1500
        if (messageLength <= maxLength) return labelMessage

        // Calculate max lines
        val lines = (messageLength / maxLength).run { if (messageLength % maxLength > 0) inc() else this }
        val maxLineCount = lines.coerceAtMost(maxLines)

        return buildString {
            for (i in 0 until maxLineCount) {
                val start = i * maxLength
                val end = min(messageLength, (i + 1) * maxLength)
                append(labelMessage.substring(start, end))
                if (i < maxLineCount - 1) append("\n")
            }
        }
    }


    companion object {
        @JvmStatic
        fun create(tag: String, label: String) = Logger2(tag, label)

        @JvmField
        var defaultLevel: Int = 1
    }
}
