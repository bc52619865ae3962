// Stand-in for the maker's log printer SDK (com.oplus.pantanal.log.printer), which can't be had: a
// printer decides by its config whether a record passes and writes the records that pass.
package com.oplus.pantanal.log.printer

abstract class LogPrinter(@JvmField val config: LogPrinterConfig) {

    /** A record passes when its priority (android.util.Log scale) reaches the configured level. */
    open fun shouldPrint(priority: Int, tag: String, msg: String = ""): Boolean = priority >= config.logLevel

    /**
     * Writes one record if it passes; [sensitiveMsg] is appended to [msg], masked by the config's
     * filter when [maskItem] is set.
     */
    fun log(priority: Int, tag: String, msg: String, maskItem: Boolean, sensitiveMsg: String?, throwable: Throwable?) {
        if (!shouldPrint(priority, tag, msg)) return
        val sensitive = when {
            sensitiveMsg.isNullOrEmpty() -> ""
            maskItem -> config.sensitiveFilter?.mask(sensitiveMsg) ?: sensitiveMsg
            else -> sensitiveMsg
        }
        val fullTag = if (config.tagPrefix.isEmpty()) tag else "${config.tagPrefix}.$tag"
        val suffix = if (config.msgSuffix.isEmpty()) "" else " ${config.msgSuffix}"
        print(priority, fullTag, msg + sensitive + suffix, throwable)
    }

    protected abstract fun print(priority: Int, tag: String, msg: String, throwable: Throwable?)
}
