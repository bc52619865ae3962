/*
 * Reads the current locale and night-mode state, falling back step by step when a source is
 * missing.
 */
package com.oplus.ums.card.common

import android.content.res.Configuration
import androidx.core.os.LocaleListCompat
import java.util.Locale

object ConfigUtils {

    @JvmStatic
    fun getLocale(): Locale {
        val defaultLocales = LocaleListCompat.getDefault()
        val cardLocal = if (defaultLocales.size() > 0) defaultLocales[0] else null
        return cardLocal ?: run {
            val localeList = Injector.context.resources?.configuration?.locales
            if (localeList != null && localeList.size() > 0) {
                localeList[0]
            } else {
                Locale.getDefault()
            }
        }
    }

    @JvmStatic
    fun isDarkMode(): Boolean {
        // A null resources or configuration gives 0, and 0 masked equals UI_MODE_NIGHT_UNDEFINED,
        // so the result is false. For example, uiMode 0x21 masked with 0x30 is 0x20, which is
        // UI_MODE_NIGHT_YES, so the result is true.
        val currentNightMode = Injector.context.resources?.configuration?.uiMode ?: 0
        return currentNightMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    }

}
