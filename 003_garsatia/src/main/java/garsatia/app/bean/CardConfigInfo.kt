package garsatia.app.bean

/** The static config of one card type: its name, size, where it comes from and its settings. */
data class CardConfigInfo(
    val type: Int,
    val name: String? = null,
    val desc: String? = null,
    val size: Int = 0,
    val packageName: String? = null,
    val componentName: String? = null,
    val category: Int = 0,
    val settingUrl: String? = null,
    val serviceId: String? = null,
) {
    /** The address of the card's instant-app page, for instant cards. */
    var instantCardUrl: String? = null

    /** The card's preview image: a URL, or "@drawable/..." in the card's own package. */
    var preview: String? = null

    /** Whether the card's data comes through the super channel of its app. */
    var supportSuperChannel: Boolean = false

    companion object {
        /** The card category a launcher category int names (the inverse of toCategoryInt). */
        @JvmStatic
        fun toCategory(category: Int): CardCategory = when (category) {
            CardCatetory.INSTANT -> CardCategory.INSTANT
            CardCatetory.APP -> CardCategory.APP
            CardCatetory.SEEDING -> CardCategory.SEEDLING
            5 -> CardCategory.WIDGET
            else -> CardCategory.UNKNOWN
        }
    }
}
