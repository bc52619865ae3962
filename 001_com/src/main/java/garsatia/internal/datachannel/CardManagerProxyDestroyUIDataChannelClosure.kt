/*
 * Unregisters a card's data-channel observer when run as a suspend block in a coroutine scope, and
 * does nothing when no UI callback was given. Working in the serviceManagerProxy context, it
 * derives the observer key from callbackId and removes the stored callback from observeMap. It
 * then asks the client proxy for the card's entrance to unObserve that same callback instance.
 * Whatever happens on the normal channel, a card with a componentName is also unregistered from
 * the super channel under the same key.
 */
package garsatia.internal.datachannel

import logging.LogLevelHolder
import util.TraceUtil
import kotlinx.coroutines.CoroutineScope
import garsatia.app.SuperChannelManager
import garsatia.app.bean.CardViewInfo
import garsatia.app.nano.UIDataProto

/**
 * 销毁数据通道，注销接收卡片级别回调
 */
internal class CardManagerProxyDestroyUIDataChannelClosure(
    private val callbackId: String,
    private val cardUniqueKey: String,
    private val uiDataCallback: ((p1: UIDataProto) -> kotlin.Unit)?,
    private val cardViewInfo: CardViewInfo,
    private val cardManagerProxy: CardManagerProxy,
) : suspend (CoroutineScope) -> kotlin.Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        if (uiDataCallback != null) {
            cardManagerProxy.serviceManagerProxy.run {
                val entranceType = cardViewInfo.entrance.entranceType
                val componentName = cardViewInfo.componentName
                val cbId = callbackId

                LogLevelHolder.logDebug(
                    "ServiceManagerProxy",
                    "$cardUniqueKey,unObserveWithCallbackId for super and normal channel,callbackId = ${cbId}componentName:  $componentName"
                )
                // The key is derived through getObserverKey(callbackId), just as the replace
                // closure does when it stores the callback, so both closures address the same
                // observeMap entry.
                val observerKey = getObserverKey(cbId)
                if (observeMap.containsKey(observerKey)) {
                    // The entry is removed before the client proxy is looked up. It is therefore
                    // gone from observeMap even when no proxy exists and unObserve never runs.
                    val callback = observeMap.remove(observerKey)
                    if (callback != null) {
                        // A null clientProxyManager and a missing proxy both give null here. The
                        // result is only a debug log, because the safe call below skips unObserve.
                        val clientProxy = clientProxyManager?.getClientProxyByEntrance(cardViewInfo.entrance)
                        if (clientProxy == null) {
                            LogLevelHolder.logDebug(
                                "ServiceManagerProxy",
                                "$cardUniqueKey,unObserveWithObserverKey failed,key = $observerKey,clientProxy is null."
                            )
                        }
                        TraceUtil.beginSection("panta:sdk:ServiceManagerProxy.observe $observerKey")
                        // The exact callback object taken from observeMap is passed, so the client
                        // side receives the same instance that replaceObserve registered.
                        clientProxy?.unObserve(callback, true)
                        TraceUtil.endSection()
                        LogLevelHolder.logDebug(
                            "ServiceManagerProxy",
                            "$cardUniqueKey,unObserveWithObserverKey done,key = $observerKey,clientProxy = $clientProxy."
                        )
                    }
                } else {
                    // A missing key is only logged. The super-channel cleanup below still runs for
                    // this card.
                    LogLevelHolder.logError(
                        "ServiceManagerProxy",
                        "$cardUniqueKey,unObserveWithObserverKey failed,key = $observerKey,observeMap not contains key."
                    )
                }
                // Without a componentName there is no super-channel registration to remove, so
                // only the normal channel is handled.
                if (componentName != null) {
                    SuperChannelManager.unObserveBySuperChannel(componentName, observerKey, entranceType, cardViewInfo, cardUniqueKey)
                }
            }
        }
    }
}
