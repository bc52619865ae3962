/*
 * Reads policyName from a JSON string, returning an empty string for blank input, a missing key or
 * malformed JSON, which is logged.
 */
package app.json

import logging.LogLevelHolder
import org.json.JSONObject

fun String.getPolicyName(): String {
    if (trim().isBlank()) return ""
    runCatching {
        return JSONObject(this).optString("policyName")
    }.exceptionOrNull()?.run { LogLevelHolder.e("JsonUtils", "getPolicyName error:${message},json = ${this@getPolicyName}") }
    return ""
}
