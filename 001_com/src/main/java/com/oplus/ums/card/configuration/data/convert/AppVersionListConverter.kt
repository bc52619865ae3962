/*
 * Parses a JSON array into a List<String>; a null parse result or any thrown error gives an empty
 * list, and errors are logged.
 */
package com.oplus.ums.card.configuration.data.convert

import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.middle.utils.JsonUtils

internal object AppVersionListConverter {
    fun stringToList(jsonStr: String?): List<String> {
        return runCatching {
            JsonUtils.jsonToList(
                String::class.java,
                jsonStr
            ) ?: emptyList()
        }.onFailure {
            CardLogger.e("AppVersionListConverter", "stringToList error ${it.message}")
        }.getOrElse {
            emptyList()
        }
    }
}
