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
) {
    override fun toString(): String =
        "GroupCardInfo(cardViewInfo=$cardViewInfo, children=${groupChildCardDataInfoList?.size}, filter=$filter, config=$groupCardConfig)"
}
