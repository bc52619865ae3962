package upk

import com.garsatia.server.decision.result.DecisionStoreHelper
import com.garsatia.server.decision.result.DecisionStoreHelper.NotifyDecisionResultFrom
import java.util.concurrent.ConcurrentHashMap

/**
 * The upks that published decision results wait on, keyed by service id and version joined as
 * text; when the download task stores one of them, the results are published again.
 */
object UpkCheckUtil {
    @JvmStatic
    val keysToSatisfyNum = ConcurrentHashMap<String, Int>()

    @JvmStatic
    var notifySceneResultChanged: (() -> Unit)? = { DecisionStoreHelper.notifySceneResult(NotifyDecisionResultFrom.OTHER) }

    @JvmStatic
    var notifyResultChanged: (() -> Unit)? = { DecisionStoreHelper.notifyIntentResult(NotifyDecisionResultFrom.OTHER) }

    /** A decision result names a upk version that the repository lacks: wait for its download. */
    @JvmStatic
    fun onRepoInfoMissing(serviceId: String, version: String) {
        synchronized(UpkCheckUtil::class.java) {
            keysToSatisfyNum.merge(serviceId + version, 1, Int::plus)
        }
    }
}
