/*
 * Converts each UIDataProto delivered for one card into GarsatiaUIData, caches it and passes it to
 * the card's callback. The closure is a Function1 over UIDataProto, so it can be handed over
 * wherever a plain data callback is expected. toUiData gets the card's entrance, its type and the
 * configuration flag for seedling parsing, and returns its result through a lambda. Seedling cards
 * run cb on the thread that runs that lambda; all other cards have cb posted to the main thread
 * through DataChannelScope.
 */
package garsatia.internal.datachannel

import logging.LogLevelHolder
import util.TraceUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.GarsatiaUIData
import garsatia.app.nano.UIDataProto

internal class CardManagerProxyCreateUIDataChannelUiDataCallbackClosure(
    private val cardUniqueKey: String,
    private val cardManagerProxy: CardManagerProxy,
    private val cardViewInfo: CardViewInfo,
    private val callbackId: String,
    private val isSeedlingCard: Boolean,
    private val cb: (data: GarsatiaUIData) -> kotlin.Unit,
) : Function1<UIDataProto, kotlin.Unit> {
    override fun invoke(p1: UIDataProto) {
        LogLevelHolder.logDebug(
            "CardManagerProxy",
            "$cardUniqueKey received data, " +
                    "shouldParseSeedlingUIData:${cardManagerProxy.serviceManagerProxy.configuration.shouldParseSeedlingUIData}",
            extra = "UIDataProto:$p1"
        )
        toUiData(
            p1,
            cardViewInfo.entrance,
            cardViewInfo.type,
            cardManagerProxy.serviceManagerProxy.configuration.shouldParseSeedlingUIData
        ) { uiData ->
            cardManagerProxy.uiDataCache.put(callbackId, uiData)
            // The cache is written before either branch runs cb, so a lookup in uiDataCache by
            // callbackId already sees this data while the main-thread post is still pending.
            if (isSeedlingCard) {
                TraceUtil.beginSection("panta:sdk:CardManagerProxy.UIDataCb $callbackId")
                cb.invoke(uiData)
                TraceUtil.endSection()
            } else {
                // 非Seedling卡片切换到主线程回调
                DataChannelScope.launch(Dispatchers.Main) {
                    // The trace section is opened inside the coroutine, so it measures only the
                    // callback on the main thread and not the wait before dispatch.
                    TraceUtil.beginSection("panta:sdk:CardManagerProxy.UIDataCb $callbackId")
                    cb.invoke(uiData)
                    TraceUtil.endSection()
                }
            }
        }
    }
}
