package garsatia.app.bean

import com.oplus.seedling.sdk.seedling.SeedlingUIData

/**
 * The data a card renders, as the card service sent it: the data with its layout's view ids, the
 * layout's name, version and theme, whether the card's UI must be rebuilt, and the card it is for;
 * for a seedling card also the data as the seedling engine reads it.
 */
data class GarsatiaUIData(
    val data: ByteArray,
    val cardType: Int,
    val idMaps: HashMap<String, Int>?,
    val name: String?,
    val version: Int = 0,
    val themeId: Int = 0,
    val value: Int = 0,
    val forceChangeCardUI: Boolean = false,
    val layoutName: String? = null,
    val extraMsg: String? = null,
    var seedlingUIData: SeedlingUIData? = null,
    val cardUniqueKey: String = "",
)
