/*
 * Keeps a process-wide list of exception records, skipping a record whose className, methodName
 * and exceptionMsg all match an existing entry.
 */
package com.oplus.ums.card.common

import com.oplus.ums.card.common.log.CardLogger
import java.text.SimpleDateFormat
import java.util.concurrent.CopyOnWriteArrayList

object ExceptionCollectHelper {
    private const val TAG = "ExceptionCollectHelper"

    /**
     * A copy-on-write list, so readers can iterate it while other threads add entries.
     */
    @JvmField
    val collectedExceptions =
        CopyOnWriteArrayList<ExceptionCollector>()

    fun encapsulateExceptionMessage(
        className: String = "", methodName: String = "", exceptionMsg: String?
    ) {
        // The lookup compares the raw nullable exceptionMsg, while the stored value turns null
        // into an empty string.
        collectedExceptions
            .firstOrNull {
                it.className == className && it.methodName == methodName && it.exceptionMsg == exceptionMsg
            }?.apply {
                CardLogger.debug(TAG, "encapsulateExceptionMessage: already exist, return")
            } ?: run {
            val startTime = System.currentTimeMillis()
            // Only the time of day is recorded, with no date.
            val simpleDateFormat = SimpleDateFormat("HH:mm:ss")
            val time = "Occurrence at [" + simpleDateFormat.format(startTime) + "]"
            collectedExceptions.add(
                ExceptionCollector(
                    className,
                    methodName,
                    exceptionMsg ?: "",
                    time
                )
            )
        }
    }
}
