package garsatia.app.instant.internal

/** The size a quick-app card is laid out in: its container's and its design's; -1 where the host gives none. */
class CardDesignSize(
    val containerWidth: Int,
    val containerHeight: Int,
    val designSize: Int,
    val designWidth: Int = -1,
) {
    override fun toString(): String =
        "CardDesignSize(containerWidth=$containerWidth, containerHeight=$containerHeight, designSize=$designSize, designWidth=$designWidth)"
}
