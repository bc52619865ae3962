/*
 * Builds one of two results, chosen by the secondary constructor. With a Logger2 target it writes
 * a debug line through ULog.d, with the current thread name in front, and returns Unit. With a
 * Context target it writes nothing and returns a text naming the tag, message and context. The
 * private primary constructor keeps each mode paired with its target type, which invoke casts
 * back.
 */
package com.oplus.ums.common.logger

import android.content.Context
import com.oplus.utrace.sdk.ULog

// Shared by the debug log call and the package downgrade message.
class LogTask private constructor(
    private val tag: String,
    private val message: String,
    private val mode: Int,
    private val target: Any,
) : () -> Any? {
    constructor(tag: String, logger: Logger2, message: String) : this(tag, message, FOR_DEBUG, target = logger)
    constructor(context: Context, tag: String, message: String) : this(tag, message, FOR_VERBOSE, target = context)


    override fun invoke(): Any? {
        return when (mode) {
            FOR_DEBUG -> {
                val logger = target as Logger2
                ULog.d("$tag", logger.formatMessage(message = message, withThread = true))
                Unit
            }

            else -> {
                val context = target as Context
                buildString {
                    append("pkgDowngrade: $tag, action: $message, context: $context")
                }
            }
        }
    }

    companion object {
        private const val FOR_DEBUG = 0
        private const val FOR_VERBOSE = 1
    }
}
