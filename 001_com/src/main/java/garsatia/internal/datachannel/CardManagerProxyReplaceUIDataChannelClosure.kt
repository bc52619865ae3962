/*
 * Replaces the data callback registered for one card's channel. uiDataCallback is wrapped in a
 * byte-array callback that parses the raw bytes into UIDataProto and posts the result to the main
 * thread. The wrapper is stored in observeMap under the key derived from callbackId, and a
 * tracking step is recorded. Then the params, sent as UTF-8 JSON text, go together with the
 * wrapper to the client proxy for the card's entrance through replaceObserve. The destroy closure
 * later removes this entry and unobserves the same wrapper.
 */
package garsatia.internal.datachannel

import logging.LogLevelHolder
import com.google.protobuf.nano.MessageNano
import com.garsatia.fundation.internal.track.TrackEventManager
import util.TraceUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import garsatia.app.bean.CardViewInfo
import garsatia.app.nano.UIDataProto

/**
 * 替换接收卡片级别数据回调
 */
internal class CardManagerProxyReplaceUIDataChannelClosure(
    private val cardManagerProxy: CardManagerProxy,
    private val callbackId: String,
    private val uiDataCallback: (uiData: UIDataProto) -> kotlin.Unit,
    private val params: JSONObject?,
    private val cardViewInfo: CardViewInfo,
    private val cardUniqueKey: String,
) : suspend (CoroutineScope) -> kotlin.Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        cardManagerProxy.run {
            serviceManagerProxy.run {
                val callback: (ByteArray) -> kotlin.Unit = { data ->
                    try {
                        // The no-argument constructor is reached through reflection with
                        // isAccessible set. A fresh empty message is built for each payload, so
                        // parses never share state.
                        val constructor = UIDataProto::class.java.getDeclaredConstructor()
                        constructor.isAccessible = true
                        // mergeFrom fills the empty instance from the bytes. Malformed bytes
                        // throw, and the catch below logs a warning and drops that payload, so
                        // uiDataCallback is not called for it.
                        val nanoProtoData = MessageNano.mergeFrom(
                            constructor.newInstance() as MessageNano, data) as UIDataProto
                        // Parsing runs on whichever thread delivers the bytes, and only the
                        // callback itself is moved to the main thread.
                        DataChannelScope.launch(Dispatchers.Main) {
                            TraceUtil.beginSection("panta:sdk:ServiceManagerProxy.callback.invoke")
                            uiDataCallback.invoke(nanoProtoData)
                            TraceUtil.endSection()
                        }
                    } catch (e: Throwable) {
                        LogLevelHolder.logWarn("ServiceManagerProxy", "$cardUniqueKey,replaceObserveWithCallbackId parse data error: ${e.message}")
                    }
                }
                // 给ServiceManager添加观察者
                val observerKey = getObserverKey(callbackId)
                // put overwrites any earlier wrapper stored under the same key, so observeMap
                // holds only the latest one for this callbackId.
                observeMap.put(observerKey, callback)
                LogLevelHolder.logDebug("ServiceManagerProxy", "$cardUniqueKey,replaceObserveWithCallbackId: callbackId = $callbackId")
                // 埋点记录
                TrackEventManager.getInstance().getCardLoadEventByWidget(callbackId)?.addStep(800, 32, false)
                // 通知Service侧替换数据通道回调
                val clientProxy = clientProxyManager?.getClientProxyByEntrance(cardViewInfo.entrance)
                // When no client proxy is found, the wrapper stays in observeMap but the service
                // side is never told about it.
                if (clientProxy == null) {
                    LogLevelHolder.logError("ServiceManagerProxy", "$cardUniqueKey,replaceObserveWithCallbackId failed,clientProxy is null,callbackId = $callbackId")
                }
                // Because Kotlin's toString on a null reference yields "null", a null params is
                // sent as the UTF-8 bytes of the text "null".
                clientProxy?.replaceObserve(callbackId, params.toString().toByteArray(
                    Charsets.UTF_8
                ), callback, true)
            }
        }


    }

}
