/*
 * Turns each UIDataProto received for a card into GarsatiaUIData and hands it to cb. Each call
 * logs the card key, then passes the proto to toUiData with the card's entrance, its type and the
 * configuration's shouldParseSeedlingUIData flag. Seedling cards get cb directly inside the lambda
 * given to toUiData.
 */
package garsatia.internal.datachannel

import logging.LogLevelHolder
import util.TraceUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.GarsatiaUIData
import garsatia.app.nano.UIDataProto

internal class CardManagerProxyReplaceUIDataChannelUiDataCallbackClosure(
    private val cardUniqueKey: String,
    private val proxy: CardManagerProxy,
    private val cardViewInfo: CardViewInfo,
    private val isSeedlingCard: Boolean,
    private val cb: (GarsatiaUIData) -> Unit
): (UIDataProto) -> Unit {
    override fun invoke(dataProto: UIDataProto) {
        LogLevelHolder.d(
            "CardManagerProxy",
            "$cardUniqueKey received data, shouldParseSeedlingUIData:${this.proxy.serviceManagerProxy.configuration.shouldParseSeedlingUIData}",
            extra = "UIDataProto:$dataProto"
        )
        toUiData(
            dataProto,
            this.cardViewInfo.entrance,
            this.cardViewInfo.type,
            this.proxy.serviceManagerProxy.configuration.shouldParseSeedlingUIData
        ) { garsatiaUIData ->
            if(this.isSeedlingCard){
                this.cb.invoke(garsatiaUIData)
            } else {
                // Non-seedling cards get cb posted to DataChannelScope on the main dispatcher, and
                // the trace section is opened and closed within that block.
                DataChannelScope.launch(Dispatchers.Main) {
                    TraceUtil.beginSection("panta:sdk:CardManagerProxy.UIDataCb")
                    this@CardManagerProxyReplaceUIDataChannelUiDataCallbackClosure.cb.invoke(garsatiaUIData)
                    TraceUtil.endSection()
                }
            }
        }
    }
}
