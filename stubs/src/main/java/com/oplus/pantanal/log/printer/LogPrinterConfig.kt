// Stand-in for the maker's log printer SDK (com.oplus.pantanal.log.printer), which can't be had: the
// settings a printer works by, made with a builder.
package com.oplus.pantanal.log.printer

import android.util.Log

class LogPrinterConfig private constructor(builder: Builder) {
    @JvmField val logLevel: Int = builder.logLevel
    @JvmField val tagPrefix: String = builder.tagPrefix
    @JvmField val className: String = builder.className
    @JvmField val msgSuffix: String = builder.msgSuffix
    @JvmField val logFileEnabled: Boolean = builder.logFileEnabled
    @JvmField val encryptType: EncryptType? = builder.encryptType
    @JvmField val cacheLimit: Int = builder.cacheLimit
    @JvmField val maxLogSize: Int = builder.maxLogSize
    @JvmField val sensitiveFilter: SensitiveInfoFilter? = builder.sensitiveFilter

    class Builder {
        internal var logLevel = Log.DEBUG
        internal var tagPrefix = ""
        internal var className = ""
        internal var msgSuffix = ""
        internal var logFileEnabled = false
        internal var encryptType: EncryptType? = null
        internal var cacheLimit = 0
        internal var maxLogSize = 0
        internal var sensitiveFilter: SensitiveInfoFilter? = null

        fun setLogLevel(level: Int) = apply { logLevel = level }
        fun setLogTagPrefix(prefix: String) = apply { tagPrefix = prefix }
        fun setLogClassName(name: String) = apply { className = name }
        fun setLogMsgSuffix(suffix: String) = apply { msgSuffix = suffix }
        fun setLogFileEnabled(enabled: Boolean) = apply { logFileEnabled = enabled }
        fun setEncryptType(type: EncryptType) = apply { encryptType = type }
        fun applyCacheLimit(limit: Int) = apply { cacheLimit = limit }
        fun setMaxLogSize(size: Int) = apply { maxLogSize = size }
        fun setSensitiveFilter(filter: SensitiveInfoFilter) = apply { sensitiveFilter = filter }
        fun build() = LogPrinterConfig(this)
    }
}
