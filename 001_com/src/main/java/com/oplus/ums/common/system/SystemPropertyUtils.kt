package com.oplus.ums.common.system

/**
 * System properties that the logger reads.
 */
object SystemPropertyUtils {
    /** The system-wide debug log switch. */
    const val LOG_SWITCH_KEY = "persist.sys.assert.panic"

    /** False when the property is unset or can't be read. */
    @JvmStatic
    fun getBoolean(key: String): Boolean = SystemPropertyAccessor2.getBooleanProperty(key, false)
}
