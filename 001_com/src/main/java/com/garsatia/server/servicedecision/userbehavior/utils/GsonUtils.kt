/*
 * Parses a nullable JSON string into a reified type using the shared Gson instance. It returns
 * null for null, blank or unparseable input, and logs parse failures.
 */
package com.garsatia.server.servicedecision.userbehavior.utils

import com.google.gson.reflect.TypeToken
import com.oplus.ums.common.utils.JsonUtils2
import com.oplus.ums.common.logger.LogUtils2
import java.lang.reflect.Type

/**
 * from Json
 */
inline fun <reified T> String?.fromJsonModel(typeOfT: Type = (object : TypeToken<T>() {}).type): T? {
    if (this.isNullOrBlank()) {
        return null
    }
    return runCatching {
        JsonUtils2.gson().fromJson<T>(this, typeOfT)
    }.onFailure {
        LogUtils2.warn("GsonUtils", "fromJsonModel typeOfT $typeOfT error:$it")
    }.getOrElse { return null }
}
