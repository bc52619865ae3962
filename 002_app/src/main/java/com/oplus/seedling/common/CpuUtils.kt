package com.oplus.seedling.common

object CpuUtils {
    /** Processors available to this process, at least 1. */
    @JvmStatic
    fun getCpuCount(): Int = Runtime.getRuntime().availableProcessors().coerceAtLeast(1)
}
