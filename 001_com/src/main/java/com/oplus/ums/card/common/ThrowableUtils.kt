/*
 * Turns a Throwable into a short log string, falling back from class name plus message, to
 * toString, to a bounded stack description.
 */
package com.oplus.ums.card.common

import com.oplus.ums.card.common.log.CardLogger

/**
 * Throwable简短描述工具
 */
object ThrowableUtils {

    @JvmStatic
    fun toShortDescription(throwable: Throwable): String {
        var description = "${throwable.javaClass.name}: ${throwable.message}"
        // Any result under 10 characters is treated as too short and replaced by the next
        // fallback.
        if (description.length < 10) {
            description = throwable.toString()
        }
        if (description.length < 10) {
            description = describeThrowable(throwable)
        }
        return description
    }

    /**
     * 截取前5栈，后5栈，结果最长1024字符
     *
     * 日志开关打开时返回完整堆栈
     */
    @JvmStatic
    fun describeThrowable(tr: Throwable): String {
        // When logging is enabled, the full trace is returned without the 1024-character cut
        // applied below.
        if (CardLogger.enabled.get()) {
            return tr.stackTraceToString()
        }
        val builder = StringBuilder(tr.javaClass.toString())
        val elements = tr.stackTrace
        val elementsCount = elements.size
        var index = 0
        builder.append(": ")
            .append(tr.message)
        // Prints frames 0 to 4 and then jumps to the last five: with 20 frames it prints 0-4 and
        // 15-19, with 7 frames 0-4 then 5-6, and with 3 frames all three.
        while (index < elementsCount) {
            builder.append("\n    at ")
                .append(elements[index].toString())
            if (index == 4) {
                index = elementsCount - 5
                // index might be negative
                index = if (index < 5) 5 else index
            } else {
                index++
            }
        }
        // 为空时退回到message或类名
        return builder.toString()
            .ifEmpty { if (!tr.message.isNullOrEmpty()) tr.message ?: "unknownException" else tr.javaClass.name }
            .run { if (length >= 1024) substring(0, 1024) else this }
    }
}

/** The short description of [ThrowableUtils.toShortDescription], in the extension form its callers use. */
fun Throwable.toShortDescription(): String = ThrowableUtils.toShortDescription(this)
