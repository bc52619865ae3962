package ixrolin

import garsatia.decision.ServiceInfo

/**
 * A composed group card: the child cards that make up the card and the further services that may
 * stand in for them.
 */
class GroupCardUIData(mainList: List<ChildCardInfo>, adList: List<ChildCardInfo>) {

    val groupCardInfoList: List<ChildCardInfo> = mainList

    val supplementaryList: List<ChildCardInfo> = adList

    val childCards: List<ChildCardInfo>
        get() = groupCardInfoList

    /** The services the composed cards show. */
    val composedServices: List<ServiceInfo?>
        get() = groupCardInfoList.map { it.serviceInfo }

    fun mainCards(): List<ChildCardInfo> = groupCardInfoList

    fun extraCards(): List<ChildCardInfo> = supplementaryList

    fun isEmpty(): Boolean = groupCardInfoList.isEmpty()

    /** Cards were composed but their sizes don't fill the group card. */
    fun isFailed(): Boolean =
        groupCardInfoList.isNotEmpty() && !IxroLinHelper.totalSizeScore(groupCardInfoList.map { it.data })

    /** The same cards of the same services in the same order. */
    fun isSameChildCards(other: List<ChildCardInfo>): Boolean =
        other.size == groupCardInfoList.size && other.zip(groupCardInfoList).all { (a, b) ->
            a.identity == b.identity && a.serviceInfo?.serviceId == b.serviceInfo?.serviceId
        }

    override fun toString(): String = "GroupCardUIData(main=$groupCardInfoList, extra=$supplementaryList)"
}
