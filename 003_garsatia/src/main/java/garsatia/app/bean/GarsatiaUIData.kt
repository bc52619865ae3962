package garsatia.app.bean

/** The data a card renders, as the card service sent it. */
data class GarsatiaUIData(
    val data: ByteArray,
    val cardType: Int,
    val idMaps: HashMap<String, Int>?,
    val name: String?,
)
