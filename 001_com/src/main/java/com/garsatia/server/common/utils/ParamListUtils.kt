package com.garsatia.server.common.utils

import com.google.gson.reflect.TypeToken
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.utils.JsonUtils2

/**
 * Reads the JSON arrays that the backup factories write back into entity lists.
 */
object ParamListUtils {

    /** The list that [content] holds as elements of [clazz], or null when it is blank or no JSON array. */
    @JvmStatic
    fun <T> parseList(clazz: Class<T>, content: String): MutableList<T>? {
        if (content.isBlank()) return null
        return try {
            @Suppress("UNCHECKED_CAST")
            JsonUtils2.GSON.fromJson(content, TypeToken.getParameterized(List::class.java, clazz).type) as MutableList<T>?
        } catch (e: Exception) {
            LogUtils2.e("ParamListUtils", "parseList error:${e.message}")
            null
        }
    }
}
