/*
 * Masks text before sending: each pattern in turn replaces its matches with numbered placeholders
 * and records placeholder to original in one JSON mapping, which DataMaskManager.restore uses to
 * put the values back.
 */
package com.garsatia.teltavel.network.utils

import org.json.JSONObject
import privacy.Desensitization

/** Replaces phone numbers and e-mail addresses by placeholders; the mapping gives them back. */
object DataMasker {
    private val PATTERNS = listOf(
        "PHONE" to Regex("(?<!\\d)1[3-9]\\d{9}(?!\\d)"),
        "EMAIL" to Regex("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")
    )

    fun mask(text: String): Desensitization {
        val mapping = JSONObject()
        var content = text
        PATTERNS.forEach { (name, regex) ->
            var index = 0
            content = regex.replace(content) { match ->
                val placeholder = "<${name}_${++index}>"
                mapping.put(placeholder, match.value)
                placeholder
            }
        }
        return Desensitization().apply {
            this.mapping = if (mapping.length() == 0) "" else mapping.toString()
            this.content = content
        }
    }
}
