package themeutil

import android.content.Context
import android.util.TypedValue

object ThemeColorUtil {
    /** The color the context's theme gives [attr], or [defaultColor] when the theme has none. */
    fun getAttrColor(context: Context, attr: Int, defaultColor: Int): Int {
        val value = TypedValue()
        if (!context.theme.resolveAttribute(attr, value, true)) return defaultColor
        return if (value.resourceId != 0) context.getColor(value.resourceId) else value.data
    }
}

/** Theme attributes the group card's dialogs color their texts by. */
object ThemeAttrs {
    val dialogMessageColor: Int = android.R.attr.textColorSecondary
}

/** Colors used when the theme defines none. */
object ThemeColors {
    const val defaultMessageColor: Int = 0x8C000000.toInt()
}
