package cardengine

import android.content.Context
import garsatia.app.bean.Configuration
import garsatia.app.bean.Entrance
import garsatia.client.GarsatiaClient
import garsatia.decision.DecisionManager
import garsatia.decision.IServiceDecision

/**
 * The card SDK's source of service decisions: one decision manager per entrance, which reports on
 * the host's child threads when the host's configuration allows it.
 */
class DeferredActionCallback {
    fun createDecision(
        context: Context,
        entrance: Entrance,
        configuration: Configuration,
        client: GarsatiaClient
    ): IServiceDecision? = DecisionManager.getInstance(
        entrance.entranceType,
        context.applicationContext,
        configuration.isSupportChildThread,
        false,
        emptyMap()
    )
}
