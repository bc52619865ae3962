/*
 * Reads one string field, policyName by default, from JSON object text; blank, unparsable or
 * non-object input and a missing key all give an empty string.
 */
package json

import com.oplus.seedling.common.log.SDPLog as CommonLog
import org.json.JSONObject

fun getPolicyName(json: String, key: String = "policyName"): String {
    if (json.trim().isEmpty()) {
        return ""
    }
    return try {
        JSONObject(json).optString(key)
    } catch (ex: Throwable) {
        CommonLog.warn(
            "JsonUtils",
            "getPolicyName error:${ex.message},json = $json"
        )
        return ""
    }
}
