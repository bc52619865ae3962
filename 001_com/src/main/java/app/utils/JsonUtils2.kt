/*
 * Wraps the shared Gson instance so that JSON conversion failures are logged and turned into
 * fallback results instead of exceptions.
 */
package app.utils

import com.oplus.ums.common.logger.LogUtils2
import java.lang.reflect.Type

object JsonUtils2 {
    fun <T> fromJson2(json: String?, typeOfT: Type): T? {
        // Null, empty or whitespace-only input returns null without calling Gson.
        if (json.isNullOrBlank()) {
            return null
        } else {
            // A parse error is logged with the target type and yields null.
            return kotlin.runCatching {
                com.oplus.ums.common.utils.JsonUtils2.gson().fromJson<T>(json, typeOfT)
            }.onFailure {
                LogUtils2.warn("GsonExtensions", "fromJsonModel typeOfT $typeOfT error:$it")
            }.getOrNull()
        }
    }

    /**
     * On a serialization failure the result is an empty string.
     */
    fun toJson4(any: ArrayList<*>?): String = kotlin.runCatching {
        com.oplus.ums.common.utils.JsonUtils2.gson().toJson(any)
    }.onFailure {
        com.oplus.ums.card.configuration.repository.local.impl.LogUtils2.logError(
            "toJson error:",
            it,
            "GsonExtensions"
        )
    }.getOrDefault("")
}
