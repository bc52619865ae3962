package presetcard

import garsatia.content.ContentManager
import garsatia.decision.ServiceInfo
import ixrolin.GroupCardUIData

/**
 * A way to compose the recommended services into a group card. [onCardIsNull] is told of each
 * service whose card config could not be found.
 */
interface PresetCardHelper {
    fun compose(
        manager: ContentManager?,
        services: List<ServiceInfo>,
        fenbeNix: Int?,
        onCardIsNull: ((Boolean, String) -> Unit)?,
    ): GroupCardUIData
}
