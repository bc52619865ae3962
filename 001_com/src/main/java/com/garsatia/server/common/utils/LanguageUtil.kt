package com.garsatia.server.common.utils

import context.AppContextHolder
import org.json.JSONObject

/**
 * The text of a service for the device's language. A multi-language text is a JSON object keyed by the
 * language of each of the package's i18n files ("zh-CN", "en-US"), as NordeViaUtil stores a service's name.
 */
object LanguageUtil {

    /** The device's language as those keys write it: language-COUNTRY. */
    @JvmStatic
    fun getLanguage(): String {
        val locale = AppContextHolder.getApplication().resources.configuration.locales.get(0)
        return if (locale.country.isEmpty()) locale.language else "${locale.language}-${locale.country}"
    }

    /**
     * The text for [language], else for its language alone; "" when a multi-language text has neither. A plain
     * text is the same in every language.
     */
    @JvmStatic
    fun getTargetText(text: String, language: String): String {
        val texts = runCatching { JSONObject(text) }.getOrNull() ?: return text
        return texts.optString(language).ifEmpty { texts.optString(language.substringBefore('-')) }
    }
}
