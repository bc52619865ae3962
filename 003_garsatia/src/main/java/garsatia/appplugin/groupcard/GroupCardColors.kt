package garsatia.appplugin.groupcard

/** The colours of the group card's own views, under the names its code uses. */
object GroupCardColors {
    /** An indicator dot over a bright wallpaper. */
    val dotColorBright = R.color.gc_dot_color_bright

    val dotColorNormal = R.color.gc_dot_color_normal
}
