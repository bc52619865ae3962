package theme

import garsatia.appplugin.groupcard.R

object ThemeConstants {
    /** The theme the plug-in's views are inflated with. */
    val themeStyle: Int
        get() = R.style.Theme_GroupCardPlugin
}
