package observer

import com.garsatia.server.content.recommendlist.SceneInfo
import com.oplus.utrace.sdk.UTraceContext

/**
 * Told each time the content SDK has a new scene list for an entrance; context is the trace that
 * the change arrived with. Written from its callers.
 */
interface ListChangeObserver {
    fun onListChanged(list: List<SceneInfo>, context: UTraceContext?)
}
