package com.garsatia.teltavel.network.utils

import org.json.JSONObject

/** Whether brief data is masked before it is sent, and the restoring of masked text in a reply. */
object DataMaskManager {
    @Volatile
    var isEnabled: Boolean = true

    fun restore(mapping: String, content: String): String {
        if (mapping.isEmpty()) return content
        val map = JSONObject(mapping)
        var restored = content
        map.keys().forEach { placeholder -> restored = restored.replace(placeholder, map.getString(placeholder)) }
        return restored
    }
}
