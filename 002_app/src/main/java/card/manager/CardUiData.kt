package card.manager

/**
 * One UI data update of a card as the card server sent it: the card's data bytes, the layout they
 * are for, the view ids of the layout by name, and the update's title, time, flags, extra and
 * visibility.
 */
class CardUiData(
    val bytes: ByteArray,
    val layout: Int,
    val idMap: Map<String, Int>?,
    val title: String?,
    val timestamp: Long,
    val flags: Int,
    val extra: String?,
    val visible: Boolean,
    val layoutName: String?,
) {
    fun getData(): ByteArray = bytes

    override fun toString(): String =
        "CardUiData(size=${bytes.size}, layout=$layout, title=$title, timestamp=$timestamp, visible=$visible)"
}
