/*
 * Holds one card's link to a card model and relays lifecycle requests and UI data for it. bindCard
 * or bindFailedCard stores cardInfo, creates the model through CardManager and attaches
 * cardUiDataListener. Later create, subscribe, resume, pause, update and size-change calls each
 * build a CardAction2 from cardInfo and send it through that model. Incoming UI data goes either
 * to a LiveData or to a list of registered observers, and LiveDataFlags picks the path on each
 * update. unsubscribeCard tears down in a fixed order: pause unless already paused, then
 * unsubscribe, then destroy, then failed-card cleanup and channel destruction.
 */
package seedling

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import card.manager.CardAction2
import card.manager.CardManager
import card.manager.CardSessionRegistry
import card.manager.CardUiData
import com.oplus.seedling.common.log.SDPLog
import com.oplus.seedling.datachannelserver.CardInfo
import com.oplus.seedling.datachannelserver.interfaces.ICardModel
import v4.CardUiDataListener
import seedling.LiveDataFlags as SwitchMapFunction

/**
 * card的ViewModel
 *
 */
class CardViewModel : ViewModel() {

    /**
     * Set by bindCard and bindFailedCard and nulled in onCleared; every request goes through it
     * with ?., so actions sent before binding or after clearing are dropped without error.
     */
    private var cardModel: ICardModel? = null
    /**
     * Built only on first use; it starts at true, so an observer added in bindFailedCard first
     * receives true.
     */
    private val refreshableStateLazy = lazy { createRefreshableLiveData() }
    /**
     * Built only on first use and starts with no value, so getUiData returns null on the LiveData
     * path until the first post.
     */
    private val uiDataLiveDataLazy = lazy { createUiDataLiveData() }
    /**
     * Supplies every action parameter and the log summary; set by setCardInfo, bindCard and
     * bindFailedCard.
     */
    private var cardInfo: CardInfo? = null

    /**
     * 是否已被pause
     */
    private var paused: Boolean = false

    /**
     * notifyCardUIDataChanged通知的观察者
     */
    private var uiDataObservers = mutableListOf<Observer<CardUiData>>()

    /**
     * 绑定FailedCard时注册的观察者
     */
    private var failedCardObserver: Observer<Boolean>? = null

    /**
     * 最后一次的卡片数据(只在不使用livedata通知的情况下有效)
     */
    private var lastUiData: CardUiData? = null

    /**
     * 卡片数据刷新的监听
     */
    private val cardUiDataListener = object : CardUiDataListener {

        // Acts only after bindFailedCard has stored an observer; posting false delivers false to
        // that observer on the main thread.
        override fun notifyFailedToReCreate() {
            failedCardObserver?.let {
                SDPLog.d(TAG, "notifyFailedToReCreate simpleInfo:${getSimpleInfo()}")
                getRefreshableState().postValue(false)
            }
        }

        // The flag is read here only for the log; updateUiData reads it again to choose the
        // delivery path.
        override fun onUpdateUIData(data: CardUiData) {
            val useLiveData = SwitchMapFunction.isUseLiveDataToNotify()
            SDPLog.d(
                TAG,
                "onUpdateUIData data = $data, isUseLiveDataToNotify = $useLiveData," +
                        " simpleInfo:${getSimpleInfo()}"
            )
            updateUiData(data)
        }
    }

    /**
     * 获取卡片信息的日志简述
     */
    private fun getSimpleInfo(): String {
        // Returns an empty string and logs an error when cardInfo is null, for example after
        // onCleared.
        return cardInfo?.let {
            "[entrance:${EntranceTypeUtil.getEntranceName(it.entranceType)}, serviceId:${it.serviceId}, " +
                    "widgetCode:${CardSessionRegistry.getWidgetCode(it)}]"
        } ?: let {
            SDPLog.e(TAG, "simpleInfo error, because cardInfo is null")
            ""
        }
    }

    /**
     * 分发卡片数据
     */
    private fun updateUiData(uiData: CardUiData) {
        // Records trackUiData(20) on the card's trace event before dispatch, and only when a trace
        // event exists.
        cardInfo?.let {
            CardSessionRegistry.getTrackEvent(it)?.let { timeTrace ->
                timeTrace.trackUiData(20)
            }
        }
        // Checked on every update. postValue hands the value to the main thread, and values posted
        // before it runs collapse to the latest. The other path stores the data for getUiData and
        // calls the observers at once on the caller's thread.
        if (SwitchMapFunction.isUseLiveDataToNotify()) {
            getUiDataLiveData().postValue(uiData)
        } else {
            lastUiData = uiData
            notifyUiDataObservers(uiData)
        }
    }

    /**
     * 执行观察者回调
     */
    private fun notifyUiDataObservers(uiData: CardUiData) {
        // With no observers the data is only logged, but lastUiData still holds it for getUiData.
        if (uiDataObservers.isEmpty()) {
            SDPLog.w(
                TAG,
                "notifyCardUIDataChanged uiDataObservers is empty!," +
                        " simpleInfo:${getSimpleInfo()}"
            )
        } else {
            SDPLog.d(
                TAG,
                "notifyCardUIDataChanged notify all observers, " +
                        "observer size = ${uiDataObservers.size}, simpleInfo:${getSimpleInfo()}"
            )
            uiDataObservers.forEach {
                it.onChanged(uiData)
            }
        }
    }

    /**
     * （仅针对FailedCard）释放资源
     */
    fun releaseCard() {
        // Only a failed-card binding has an observer. It is detached first, then true is posted,
        // which puts the state back to its initial value for any other observers.
        failedCardObserver?.let {
            getRefreshableState().removeObserver(it)
            getRefreshableState().postValue(true)
        }
        // Runs whenever cardInfo is set, whether the card was bound through bindCard or
        // bindFailedCard.
        cardInfo?.let {
            CardManager.removeFailedCard(it)
        }
        // Once this is null, repeat calls and notifyFailedToReCreate do nothing.
        failedCardObserver = null
    }

    /**
     * 恢复卡片
     */
    fun resumeCard() {
        SDPLog.d(TAG, "resumeCard simpleInfo:${getSimpleInfo()}")
        // Starts trace process 3400 before the resume request is sent.
        cardInfo?.let {
            CardSessionRegistry.getTrackEvent(it)?.beginProcess(3400)
        }
        cardInfo?.let { info ->
            cardModel?.requestCardAction(info.entranceType, buildCardAction(CardAction2.resume(), info), info)
        }
        // Cleared even when no request was sent because cardInfo or cardModel is null.
        paused = false
    }

    /**
     * The "life_circle" entry of the template action's map sets both the action type and the
     * payload. For "update_data" the payload is info.initData, for "size_change" it is
     * info.oldWithNewSize, and otherwise it is null. A missing map or key gives type "" and a null
     * payload.
     */
    private fun buildCardAction(cardAction: CardAction2, info: CardInfo): CardAction2 {
        val actionMap = cardAction.getActionMap()
        return CardAction2.build(
            actionMap?.get("life_circle") ?: "",
            info.serviceId,
            info.cardCreateType,
            info.cardSize,
            info.entranceType,
            info.pageId,
            info.aldeVikCode,
            if (actionMap?.get("life_circle") == "update_data") {
                info.initData
            } else if (actionMap?.get("life_circle") == "size_change") {
                info.oldWithNewSize
            } else {
                null
            }
        )
    }

    /**
     * 订阅卡片
     */
    fun subscribeCard() {
        SDPLog.d(TAG, "subscribeCard simpleInfo:${getSimpleInfo()}")
        cardInfo?.let { info ->
            cardModel?.requestCardAction(info.entranceType, buildCardAction(CardAction2.subscribe(), info), info)
        }
    }

    /**
     * 取消UI数据订阅
     */
    fun unregisterUiDataObserver(uiDataObserver: Observer<CardUiData>): Boolean {
        // Removes the first equal entry and returns true only if the observer was registered.
        val bytes = uiDataObservers.remove(uiDataObserver)
        SDPLog.d(
            TAG,
            "unregisterUiDataObserver observer size = ${uiDataObservers.size}, " +
                    "simpleInfo:${getSimpleInfo()}"
        )
        return bytes
    }

    /**
     * 反订阅卡片
     */
    fun unsubscribeCard() : Boolean {
        // Always returns true. The pause is skipped if pauseCard ran without a later resumeCard.
        SDPLog.d(TAG, "unsubscribeCard simpleInfo:${getSimpleInfo()}")
        cardInfo?.let { info ->
            if (!paused) { // 如果之前已经被pause，不再重复调用
                cardModel?.requestCardAction(
                    info.entranceType, buildCardAction(CardAction2.pause(), info)
                )
            }
            // trackRelease(10) is recorded between the pause and unsubscribe requests, and
            // trackRelease(20) between unsubscribe and destroy.
            cardInfo?.let {
                CardSessionRegistry.getTrackEvent(it)?.trackRelease(10)
            }
            cardModel?.requestCardAction(
                info.entranceType, buildCardAction(CardAction2.unsubscribe(), info), info
            )
            cardInfo?.let {
                CardSessionRegistry.getTrackEvent(it)?.trackRelease(20)
            }
            cardModel?.requestCardAction(
                info.entranceType, buildCardAction(CardAction2.destroy(), info), info
            )
        }
        // Runs even when cardInfo is null. The trace release and destroyChannel below both still
        // read cardInfo, and nothing in this method clears it.
        releaseCard()
        cardInfo?.let {
            CardSessionRegistry.getTrackEvent(it)?.release()
        }
        destroyChannel()
        return true
    }

    /**
     * 更新卡片信息
     */
    fun setCardInfo(cardInfo: CardInfo?) {
        // Replaces only the info; the bound model stays, so later requests pair the new info with
        // the old model.
        this.cardInfo = cardInfo
    }

    /**
     * 更新卡片数据
     */
    fun updateData() {
        SDPLog.d(TAG, "updateData simpleInfo:${getSimpleInfo()}")
        cardInfo?.let { info ->
            cardModel?.requestCardAction(info.entranceType, buildCardAction(CardAction2.update(), info), info)
        }
    }

    /**
     * Dropping the model and the info turns every later request into a no-op.
     */
    override fun onCleared() {
        super.onCleared()
        SDPLog.d(TAG, "onCleared $this")
        cardModel = null
        cardInfo = null
    }

    /**
     * 绑定Card
     */
    fun bindCard(newCardInfo: CardInfo) {
        // Set before the model is created so the bindCard log line can show the card summary.
        this.cardInfo = newCardInfo
        CardSessionRegistry.getTrackEvent(newCardInfo)?.addLifecycleSubStep(3100, 20)
        val card = CardManager.createCard(newCardInfo)
        SDPLog.d(TAG, "bindCard, bindEngineCard cardModel = $card, simpleInfo:${getSimpleInfo()}")
        cardModel = card
        // From here on the model pushes data and failures through cardUiDataListener.
        card.bindView(cardUiDataListener)
    }

    /**
     * 绑定FailedCard
     */
    fun bindFailedCard(newCardInfo: CardInfo, failedCardObserver: Observer<Boolean>) {
        CardSessionRegistry.getTrackEvent(newCardInfo)?.addLifecycleSubStep(3100, 30)
        // observeForever has no lifecycle owner, so the observer stays until releaseCard removes
        // it. It receives the current value, true at first, as soon as it is added.
        getRefreshableState().observeForever(failedCardObserver)
        this.failedCardObserver = failedCardObserver
        this.cardInfo = newCardInfo
        // The failed-card model gets the same listener, which lets notifyFailedToReCreate reach
        // the observer registered above.
        val card = CardManager.createFailedCard(newCardInfo)
        cardModel = card
        card.bindView(cardUiDataListener)
    }

    /**
     * 请求创建卡片
     */
    fun createCard() {
        SDPLog.d(TAG, "createCard simpleInfo:${getSimpleInfo()}")
        cardInfo?.let { info ->
            cardModel?.requestCardAction(info.entranceType, buildCardAction(CardAction2.create(), info), info)
        }
    }

    /**
     * 销毁渠道
     */
    private fun destroyChannel() : Boolean {
        // trackUiCode(1) is recorded before the card is destroyed.
        cardInfo?.let { CardSessionRegistry.getTrackEvent(it)?.trackUiCode(1) }
        cardInfo?.let {
            SDPLog.d(TAG, "destroyChannel, simpleInfo:${getSimpleInfo()}")
            // Returns true only when cardInfo was present.
            CardManager.destroyCard(it)
            return true
        }
        return false
    }

    /**
     * 获取LiveData卡片数据
     */
    private fun getUiDataLiveData() : MutableLiveData<CardUiData> {
        // The lazy already produces a MutableLiveData<CardUiData>, so the cast matches.
        return uiDataLiveDataLazy.value as MutableLiveData<CardUiData>
    }

    /**
     * 获取UI数据
     */
    fun getUiData(): CardUiData? {
        // Reads whichever store the current flag selects, so it returns null if the last update
        // went to the other store.
        return if (SwitchMapFunction.isUseLiveDataToNotify()) {
            getUiDataLiveData().value as? CardUiData
        } else {
            lastUiData
        }
    }

    /**
     * 对外暴露UI数据
     */
    fun exposeUiDataLiveData() : LiveData<CardUiData> {
        // Returned even when the flag is off; on that path updateUiData never posts to it.
        return getUiDataLiveData()
    }

    /**
     * 获取卡片刷新状态livedata
     */
    private fun getRefreshableState() : MutableLiveData<Boolean> {
        return refreshableStateLazy.value as MutableLiveData<Boolean>
    }

    /**
     * 卡片尺寸变化通知
     */
    fun notifySizeChange(previousSize: Int, currentSize: Int) {
        // The sizes are only logged. The payload sent is cardInfo.oldWithNewSize when the built
        // action's life_circle is "size_change".
        SDPLog.d(
            TAG, "notifySizeChange, [oldSize, newSize]:[$previousSize," +
                " $currentSize], simpleInfo:${getSimpleInfo()}"
        )
        cardInfo?.let { info ->
            cardModel?.requestCardAction(info.entranceType, buildCardAction(CardAction2.sizeChange(), info))
        }
    }

    /**
     * 暂停卡片
     */
    fun pauseCard() {
        SDPLog.d(TAG, "pauseCard simpleInfo:${getSimpleInfo()}")
        cardInfo?.let { info ->
            cardModel?.requestCardAction(info.entranceType, buildCardAction(CardAction2.pause(), info), info)
        }
        // Set even when no request was sent; unsubscribeCard reads it to skip a second pause.
        paused = true
    }

    /**
     * 注册UI数据订阅
     */
    fun registerUiDataObserver(uiDataObserver: Observer<CardUiData>) {
        SDPLog.d(
            TAG,
            "registerUiDataObserver, before add, observer size = ${uiDataObservers.size}"
        )
        // Duplicates are not checked, so an observer added twice is called twice per update and
        // needs two unregister calls.
        uiDataObservers.add(uiDataObserver)
    }

    companion object {
        private const val TAG = "CardViewModel"

        private fun createUiDataLiveData(): MutableLiveData<CardUiData> {
            return MutableLiveData()
        }

        private fun createRefreshableLiveData(): MutableLiveData<Boolean> {
            // Starts at true; notifyFailedToReCreate posts false and releaseCard posts true.
            return MutableLiveData(true)
        }
    }
}
