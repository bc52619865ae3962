/*
 * Links one card to its UI listener. Incoming CardUiData is cached and passed to the bound view,
 * and card actions go to CardServiceProxy with this card's type, id and host. The last data is
 * replayed on bindView, so a view bound after data arrives still renders.
 */
package com.oplus.seedling.datachannelserver

import androidx.annotation.Keep
import card.manager.CardActionConverter
import card.manager.CardAction2
import card.manager.CardServiceProxy
import card.manager.CardSessionRegistry
import card.manager.CardUiData
import com.oplus.seedling.common.log.SDPLog
import com.oplus.seedling.datachannelserver.config.PluginDecisionCardConfig
import com.oplus.seedling.datachannelserver.interfaces.ICardModel
import v4.CardUiDataListener

class CardModel(
    private val entranceType: Int,
    private val cardType: Int,
    private val cardId: Int,
    private val hostId: Int,
    private var decisionCardConfig: PluginDecisionCardConfig?,
    private var cardInfo: CardInfo? // 卡片静态信息内聚
) : ICardModel {
    companion object

    private var lastData: CardUiData? = null // 保存上一份数据，为了late-bind做保护，因为UI侧渲染不及时bindView早于内容收到
    private var view: CardUiDataListener? = null // 卡片视图UI侧的回调

    fun getDecisionCardConfig(): PluginDecisionCardConfig? {
        return decisionCardConfig
    }

    fun getCardInfo(): CardInfo? = cardInfo

    fun getCardId(): Int {
        return cardId
    }

    fun getHostId(): Int {
        return hostId
    }

    fun getCardType(): Int {
        return cardType
    }

    /**
     * Records sub-step 50 under 3100 on the card's session, then replays lastData at once; with no
     * data yet, the view waits for receiveUIData.
     */
    override fun bindView(view: CardUiDataListener) {
        // 卡片服务分发起点
        cardInfo?.let { cardInfo ->
            val cardSession = CardSessionRegistry.findCardSession(cardInfo)
            cardSession?.let { cardSession ->
                cardSession.addLifecycleSubStep(3100, 50)
            }
        }

        this.view = view
        this.lastData?.let { view.onUpdateUIData(it) }
    }

    /**
     * Replaces only this model's copy; cardInfo's decisionCardConfig is unchanged.
     */
    override fun notifyCardConfigChange(config: PluginDecisionCardConfig) {
        this.decisionCardConfig = config
    }

    override fun notifyFailedToReCreate() {
        this.view?.notifyFailedToReCreate()
    }

    @Keep
    override fun receiveUIData(data: CardUiData) {
        val cardInfo = this.cardInfo
        // 额外保存数据，以便 bindView 延迟刷新时显示
        lastData = data

        // Logs the decoded character count, which can differ from the byte size passed to the
        // session below.
        SDPLog.printLog("CardModel", "receive data length: ${String(data.bytes).length}")
        // 塞入oda数据
        cardInfo?.let { cardInfo ->
            val cardSession = CardSessionRegistry.findCardSession(cardInfo)
            cardSession?.receiveUIData(data.bytes.size)
        }

        // 通知UI侧数据已更新
        view?.onUpdateUIData(data)
    }

    /**
     * Only type 2 actions record a sub-step: 11 by default, 21 for life_circle create or
     * unsubscribed (update gives 11). The session is looked up from the passed info, and every
     * action is forwarded.
     */
    override fun requestCardAction(requestId: Int, action: CardAction2, info: CardInfo?) {
        var subStep: Int
        if (action.getType() == 2) {
            subStep = 11
            val params = action.getParams()
            if (params?.get("life_circle") == "create" || params?.get("life_circle") == "unsubscribed") {
                subStep = 21
            }
            // 卡片定版点判断
            info?.let { info ->
                val cardSession = CardSessionRegistry.findCardSession(info)
                cardSession?.let { cardSession ->
                    cardSession.addLifecycleSubStep(CardActionConverter.convert(action), subStep)
                }
            }
        }
        // Type, id and host come from this model, not from info.
        CardServiceProxy.requestCardAction(
            requestId,
            action,
            cardType,
            cardId,
            hostId,
            info
        )
    }

    /**
     * Keeps lastData, so a later bindView replays it.
     */
    override fun unbindView() {
        this.view = null
    }
}
