package ixrolin

import garsatia.app.bean.CardConfigInfo
import garsatia.decision.ServiceInfo

/** Builds the child card of a service from the card config chosen for it. */
object CardBuilder {
    fun build(
        serviceInfo: ServiceInfo,
        initData: String,
        cannotFenroLia: Boolean,
        forceRebuild: Boolean,
        cardConfigInfo: CardConfigInfo,
    ): ChildCardInfo = ChildCardInfo(cardConfigInfo, serviceInfo, initData, cannotFenroLia, forceRebuild)
}
