/*
 * Receives scene lists pushed by the static SDK and logs their count under either the
 * multi-instance tag or the common tag. It then hands each list to the adapter for parsing and
 * notification. The entranceType and multi-instance flag set at construction are passed along on
 * every call, and the raw list is printed before any parsing starts.
 */
package garsatia.decision

import android.os.Looper
import com.oplus.pantanal.log.common.LogSink
import com.oplus.utrace.sdk.UTraceContext
import dispatch.DispatchersUtil2 as DispatchersUtil
import com.garsatia.server.content.recommendlist.SceneInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.LogLevelHolder
import observer.ListChangeObserver

class SceneDecisionAdapterBuildStaticSceneObserverClosure(
    private val supportMultiInstance: Boolean,
    private val adapter: SceneDecisionAdapter,
    private val entranceType: Int,
) : ListChangeObserver {
    override fun onListChanged(originList: List<SceneInfo>, context: UTraceContext?) {
        if (supportMultiInstance) {
            LogSink.d(
                LogLevelHolder, "SceneDecisionAdapter", "registerSceneMultiInstanceObserver," +
                        "receive new multi instance scene data from static sdk,scene count = " +
                        originList.size, false, null
            )
        } else {
            LogSink.d(
                LogLevelHolder, "SceneDecisionAdapter", "registerSceneListObserver," +
                        "receive new scene data from static sdk,scene count = " + originList.size, false, null
            )
        }

        adapter.printOriginSceneList(originList, supportMultiInstance)
        // A caller off the main thread parses inline. A thread with no looper gets null from
        // myLooper, which is not the main looper, so it also parses inline.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            adapter.parseSceneListAndNotity(entranceType, originList, supportMultiInstance)
        } else {
            // Parsing is moved off the main thread
            CoroutineScope(DispatchersUtil.getDefaultDispatcher()).launch {
                adapter.parseSceneListAndNotity(entranceType, originList, supportMultiInstance)
            }
        }
    }
}
