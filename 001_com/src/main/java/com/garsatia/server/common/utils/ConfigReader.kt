package com.garsatia.server.common.utils

/**
 * Reads a number from a config value (a cloud setting, an upk's config map): the default when the value is absent or
 * not a number.
 */
object ConfigReader {
    @JvmStatic
    fun parseInt(default: Int, value: String?): Int = value?.trim()?.toIntOrNull() ?: default

    @JvmStatic
    fun getInt(default: Int, value: String?): Int = parseInt(default, value)

    @JvmStatic
    fun parseLong(default: Long, value: String?): Long = value?.trim()?.toLongOrNull() ?: default

    @JvmStatic
    fun readLong(default: Long, value: String?): Long = parseLong(default, value)
}
