package com.oplus.ums.card.configuration.repository.local.impl

import com.oplus.ums.card.common.ConfigUtils
import org.json.JSONObject

/**
 * The text of a local card for the device's language. A text given in several languages is a JSON
 * object keyed by language tag ("zh-CN", "en"): the tag of the locale wins, then its language; a plain
 * text, or one without either key, stays as it is.
 */
internal object CardConfigTextUtils {

    fun getLocalText(text: String): String {
        val texts = runCatching { JSONObject(text) }.getOrNull() ?: return text
        val locale = ConfigUtils.getLocale()
        return texts.optString(locale.toLanguageTag()).ifEmpty { texts.optString(locale.language) }.ifEmpty { text }
    }
}
