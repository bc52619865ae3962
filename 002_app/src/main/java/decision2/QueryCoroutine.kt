/*
 * Runs one query as a suspend function value: it loads services for the entrance keys that
 * DecisionCenter2 supplies, records their ids in the trace, and passes the list to
 * DecisionCenter2.refreshAndNotify.
 */
package decision2

import com.oplus.utrace.sdk.UTraceContext
import com.garsatia.server.content.sdk.StaticSdk as ContentSdk
import com.garsatia.server.content.utils.TraceUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.card.Logger2
import org.json.JSONArray

private const val TAG = "DecisionCenter"

/**
 * 查询当前入口对应的服务并分发结果
 */
internal class QueryCoroutine(
    private val context: UTraceContext?,
    private val integer: Int?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val entrances = DecisionCenter2.getEntranceKeys()
        val list = DecisionCenter2.store.queryServices(entrances, context)
        val mapArray = JSONArray()
        for (info in list) {
            mapArray.put(info.serviceId)
        }
        // All ids go into the trace as one JSON array string under a single key.
        TraceUtils.putTraceInfo(context, mapOf("service_id" to mapArray.toString()))
        // When the SDK does not allow delivery on a child thread, withContext suspends until the
        // main-thread call finishes.
        if (ContentSdk.isSupportChildThread()) {
            Logger2.debug(TAG, "isSupportChildThread true")
            DecisionCenter2.refreshAndNotify(list, context, integer)
        } else {
            Logger2.debug(TAG, "isSupportChildThread false")
            // 不支持子线程时切到主线程分发
            withContext(Dispatchers.Main) {
                DecisionCenter2.refreshAndNotify(list, context, integer)
            }
        }
    }
}
