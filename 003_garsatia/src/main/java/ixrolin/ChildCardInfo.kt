package ixrolin

import garsatia.app.bean.CardConfigInfo
import garsatia.app.groupcard.GroupChildCardDataInfo
import garsatia.decision.ServiceInfo

/**
 * One child card of a composed group card: the card config it shows, the service behind it and its
 * data, and, once the host handed it back, the card's last state.
 */
class ChildCardInfo @JvmOverloads constructor(
    val data: CardConfigInfo,
    val serviceInfo: ServiceInfo? = null,
    val initData: String = "",
    val cannotFenroLia: Boolean = false,
    val forceRebuild: Boolean = false,
    cardDataInfo: GroupChildCardDataInfo? = null,
) {
    var cardDataInfo: GroupChildCardDataInfo? = cardDataInfo
        private set

    val cardConfigInfo: CardConfigInfo
        get() = data

    val cardInfo: CardConfigInfo
        get() = data

    /** Which card it is: its card type and size. */
    val identity: String
        get() = "${data.type}&${data.size}"

    fun bindCardDataInfo(info: GroupChildCardDataInfo) {
        cardDataInfo = info
    }

    override fun toString(): String =
        "ChildCardInfo(type=${data.type}, size=${data.size}, serviceId=${serviceInfo?.serviceId ?: data.serviceId})"
}
