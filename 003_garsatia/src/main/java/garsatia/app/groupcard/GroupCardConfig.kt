package garsatia.app.groupcard

/** How the host wants its group card drawn. */
data class GroupCardConfig(val supportBlur: Boolean = false)
