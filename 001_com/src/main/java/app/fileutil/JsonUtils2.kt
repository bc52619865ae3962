package app.fileutil

import org.json.JSONObject

/** Reads a package's config file (config.json). */
object JsonUtils2 {
    /**
     * The top-level members of a JSON object as text, nested objects and arrays as their JSON;
     * empty when the text is no JSON object.
     */
    @JvmStatic
    fun parse(json: String): Map<String, String> = runCatching {
        val obj = JSONObject(json)
        obj.keys().asSequence().associateWith { obj.get(it).toString() }
    }.getOrDefault(emptyMap())
}
