package teltavel.display

import java.util.Locale

/** 简报只在简体中文下提供 */
object LocaleUtils {
    @JvmStatic
    fun isSimplifiedChinese(): Boolean {
        val locale = Locale.getDefault()
        if (locale.language != "zh") return false
        return locale.script == "Hans" || (locale.script.isEmpty() && locale.country in setOf("CN", "SG"))
    }
}
