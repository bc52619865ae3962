package com.garsatia.server.common.utils

/** Reads the service group priorities that the group priority config stored, by service id or subdomain. */
object GroupPriorityUtils {
    @JvmStatic
    fun getGroupPriority(key: String?): String? = key?.let { AcSharedPreferences.getString(it) }
}
