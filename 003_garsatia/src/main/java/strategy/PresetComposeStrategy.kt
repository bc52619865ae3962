package strategy

import garsatia.content.ContentManager
import garsatia.decision.ServiceInfo
import ixrolin.GroupCardUIData
import presetcard.PresetCardHelper

/** Without services there is nothing to compose: the group card shows its empty view. */
class PresetComposeStrategy : PresetCardHelper {
    override fun compose(
        manager: ContentManager?,
        services: List<ServiceInfo>,
        fenbeNix: Int?,
        onCardIsNull: ((Boolean, String) -> Unit)?,
    ): GroupCardUIData = GroupCardUIData(emptyList(), emptyList())
}
