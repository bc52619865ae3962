/*
 * Ends one card's UI data observation as a suspend closure. It removes the entry stored under
 * buildCallbackKey(callbackId) from the service manager proxy's callbackMap. If an entry was
 * there, it tells the client proxy for the card's entrance to stop observing it; an unknown id
 * only logs an error.
 */
package garsatia.internal.datachannel

import logging.LogLevelHolder
import kotlinx.coroutines.CoroutineScope
import garsatia.app.bean.CardViewInfo
import garsatia.app.nano.UIDataProto

internal class CardManagerProxyStopObserveUIDataChannelClosure1x1(
    private val callbackId: String,
    private val cardUniqueKey: String,
    private val callback: (UIDataProto) -> Unit,
    private val cardViewInfo: CardViewInfo,
    private val proxy: CardManagerProxy
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        //清除ServiceManager 缓存
        val serviceManagerProxy = proxy.serviceManagerProxy
        val curCallbacks = serviceManagerProxy.callbackMap
        val key = buildCallbackKey(callbackId)
        if (curCallbacks.containsKey(key)) {
            curCallbacks.remove(key)?.let { removeCallback ->
                val clientProxy = serviceManagerProxy.clientProxyManager?.getClientProxyByEntrance(cardViewInfo.entrance)
                LogLevelHolder.d("ServiceManagerProxy", "$cardUniqueKey,stopObserveWithCallbackId: callbackId = $callbackId,clientProxy = $clientProxy,cardViewInfo = $cardViewInfo")
                @Suppress("UNCHECKED_CAST")
                clientProxy?.stopObserve(removeCallback as (ByteArray) -> Unit, true)
            }
        } else {
            LogLevelHolder.e(
                "ServiceManagerProxy",
                "$cardUniqueKey,stopObserveWithCallbackId: callbackId = $callbackId failed,map not contains key."
            )
        }
    }
}
