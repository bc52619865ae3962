package garsatia.app.groupcard

import garsatia.app.bean.CardViewInfo

/**
 * What the host hands the plug-in to create a group card: the card's place and size, its callback,
 * the child cards it showed last time (for a quick first show) and the services to leave out.
 */
class GroupCardInfo @JvmOverloads constructor(
    val cardViewInfo: CardViewInfo,
    val groupCardCallback: IGroupCardCallback,
    val groupChildCardDataInfoList: List<GroupChildCardDataInfo>? = null,
    val filter: IGroupCardFilter? = null,
    val groupCardConfig: GroupCardConfig? = null,
    val extras: Map<String, Any?> = emptyMap(),
) {
    /**
     * A host config value by key: numbers come as Double (as parsed from the host's JSON), flags
     * as Boolean; a missing key or a value of another type gives [default].
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(key: String, type: DataType, default: T): T {
        val value = extras[key]
        return when (type) {
            DataType.DATA_TYPE_INT -> (value as? Number)?.toDouble() as T?
            DataType.DATA_TYPE_BOOLEAN -> value as? Boolean as T?
        } ?: default
    }

    override fun toString(): String =
        "GroupCardInfo(cardViewInfo=$cardViewInfo, children=${groupChildCardDataInfoList?.size}, filter=$filter, config=$groupCardConfig)"
}
