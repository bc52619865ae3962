package com.garsatia.server.common.utils

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import context.AppContextHolder

/**
 * The service group priorities (service id or subdomain -> priority) and the version of the group
 * priority config they came from, in their own preferences file: a new config clears the file.
 */
object AcSharedPreferences {
    private const val NAME = "service_group_priority"

    val application: Application
        get() = AppContextHolder.getApplication()

    @JvmField
    val preferences: Lazy<SharedPreferences?> = lazy {
        AppContextHolder.takeIf { it.isInitialized() }?.getApplication()?.getSharedPreferences(NAME, Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun getString(key: String): String? = preferences.value?.getString(key, null)

    @JvmStatic
    fun putString(key: String, value: String) {
        preferences.value?.edit()?.putString(key, value)?.apply()
    }

    @JvmStatic
    fun remove(key: String) {
        preferences.value?.edit()?.remove(key)?.apply()
    }

    @JvmStatic
    fun savePriority(key: String, priority: String) = putString(key, priority)
}
