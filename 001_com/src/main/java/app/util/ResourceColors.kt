/*
 * Turns a color resource id into a color int through ContextCompat, so the given context's theme
 * decides theme-dependent colors.
 */
package app.util

import android.content.Context
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/** 资源颜色（按当前主题） */
object ResourceColors {
    fun getColor(context: Context, @ColorRes id: Int): Int = ContextCompat.getColor(context, id)
}
