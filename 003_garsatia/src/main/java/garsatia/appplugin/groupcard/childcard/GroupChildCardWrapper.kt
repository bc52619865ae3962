/*
 * Drives one child card from binding to release. bindCardInfo builds the card's identity and a
 * GroupChildCardView, and at once shows a cached host screenshot when one matches. It then asks
 * the ICardCreator for a live card and loads it, and a successful load swaps the live view into
 * the same child view. Load results go to the ChildCardListener as visibility changes, and
 * lifecycle calls reach the card while it exists. Statistics carry the scene, service, size and
 * rank. destroy undoes the binding and comes last, since it drops the card, the view and the
 * listener.
 */
package garsatia.appplugin.groupcard.childcard

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.FrameLayout
import app.groupcard.layout.LayoutHelper
import app.groupcard.sceneview.drawToBitmapWithCache
import com.oplus.groupcard.plugin.utils.GCPLog
import garsatia.app.Card
import garsatia.app.OnLoadCallback
import garsatia.app.bean.CardConfigInfo
import garsatia.app.bean.CardViewInfo
import garsatia.app.groupcard.CardGroupSdk
import garsatia.app.groupcard.CardIdentity
import garsatia.app.groupcard.GroupCardInfo
import garsatia.app.groupcard.GroupCardLoadingState
import garsatia.app.groupcard.GroupChildCardDataInfo
import garsatia.app.groupcard.ICardCreator
import garsatia.app.groupcard.IServiceDecisionProxy
import garsatia.app.groupcard.plugin.CardGroupReflectUtils
import garsatia.appplugin.groupcard.ChildViewCallback
import garsatia.appplugin.groupcard.bean.SceneData
import ixrolin.ChildCardInfo
import statistics.StatisticsReporter

/**
 * One child card of a scene: it has the host create and load the card its [ChildCardInfo] names,
 * shows the card's view in a [GroupChildCardView] of the scene, reports how the loading ended and
 * forwards the group card's lifecycle to the card.
 */
open class GroupChildCardWrapper(
    private val groupCardInfo: GroupCardInfo,
    private val cacheDataInfo: List<Any>,
    private val childCardCreator: ICardCreator,
    private val cardViewCallback: ChildViewCallback?,
    private val decisionProxy: IServiceDecisionProxy,
    private val sceneData: SceneData,
) : CardActionListener, CardGestureDetector.SingleTapUpListener {

    /**
     * Starts as the class name; bindCardInfo appends the scene key and the service id and type to
     * whatever tag is current.
     */
    private var logTag = "GroupChildCardWrapper"

    /**
     * Receives the removal and visibility reports from bindCardInfo and from its load; destroy
     * sets it to null.
     */
    private var cardStatusCallback: ChildCardListener? = null

    private var card: Card? = null

    /** The layout position of the card in the scene (1 full, 2 left, 3 right, 4 right top, 5 right bottom). */
    var position: Int = -1

    /** The card's place in the scene's card list, as statistics rank it. */
    var rank: Int = -1

    var childCardInfo: ChildCardInfo? = null

    /**
     * All -1 until bindCardInfo sets it; it keys the listener's reports and the statistics.
     */
    var childCardIdentity: CardIdentity = CardIdentity(-1, -1, -1, -1)

    var childCardView: GroupChildCardView? = null

    /** The time stamp of the group card the wrapper belongs to; it keys the screenshots. */
    var groupCardTimeStamp: Long = -1

    /** While set, the card shows the host's picture of it instead of a live card. */
    var isScreenshot: Boolean = false
        private set

    var loadingState: GroupCardLoadingState = GroupCardLoadingState.STATE_NONE
        private set

    open fun getLogTag(): String = logTag

    open fun setLogTag(value: String) {
        logTag = value
    }

    fun getSceneData(): SceneData = sceneData

    fun getCardStatusCallback(): ChildCardListener? = cardStatusCallback

    fun setCardStatusCallback(callback: ChildCardListener?) {
        cardStatusCallback = callback
    }

    fun setLoadingState(state: GroupCardLoadingState) {
        GCPLog.debug(getLogTag(), "setLoadingState $loadingState -> $state")
        loadingState = state
    }

    /**
     * Binds the card of [childCardInfo] at [position]: [firstExtra] is the card id given to the new
     * card and [secondExtra] its place in the scene's card list.
     */
    open fun bindCardInfo(context: Context, childCardInfo: ChildCardInfo, position: Int, firstExtra: Int, secondExtra: Int) {
        val config = childCardInfo.data
        setLogTag("${getLogTag()}[${sceneData.key}][${config.serviceId}&${config.type}]")
        // Built from the config's type and size, with firstExtra as the card id and the group
        // card's host id; for example type 2001, firstExtra 3, host 7 and size 2 read
        // "2001&3&7&2".
        childCardIdentity = CardIdentity(config.type, firstExtra, groupCardInfo.cardViewInfo.hostId, config.size)
        rank = secondExtra
        // The listener hears a removal for the identity before the new card is created, so the
        // load result below follows that removal.
        getCardStatusCallback()?.onCardRemoved(childCardIdentity)
        this.childCardInfo = childCardInfo
        this.position = position
        // The view takes the position as its gravity and this wrapper as both its action listener
        // and its gesture listener.
        val childView = GroupChildCardView(context).apply {
            groupCardTimestamp = groupCardTimeStamp
            groupCardCallback = groupCardInfo.groupCardCallback
            groupCardConfig = groupCardInfo.groupCardConfig
            this.childCardInfo = childCardInfo
            layoutGravity = position
            sceneKey = sceneData.key
            cardActionListener = this@GroupChildCardWrapper
            addGestureListener(this@GroupChildCardWrapper)
        }
        childCardView = childView
        val screenshot = findCachedScreenshot()
        if (screenshot != null) {
            // The host's picture of the card stands in until the live card is loaded in its place.
            isScreenshot = true
            childView.setView(android.widget.ImageView(context).apply { setImageBitmap(screenshot) })
            // It is added before createCard is called, so the scene shows something even if the
            // host creates no card.
            cardViewCallback?.addChildView(childView, true, "screenshot ${childCardIdentity.toIdentityString()}")
        }
        // A null size from LayoutHelper becomes 0 by 0, which goes to the card as its width and
        // height.
        val size = LayoutHelper.calculateSize(
            LayoutHelper.getOriginSize().first, LayoutHelper.getOriginSize().second, config.size
        ) ?: Pair(0, 0)
        val cardViewInfo = CardViewInfo(
            entrance = groupCardInfo.cardViewInfo.entrance,
            type = config.type,
            cardId = firstExtra,
            hostId = groupCardInfo.cardViewInfo.hostId,
            cardCategory = CardConfigInfo.toCategory(config.category),
            size = config.size,
            initData = childCardInfo.initData,
            serviceId = config.serviceId ?: "",
            serviceInfo = childCardInfo.serviceInfo,
            serviceInstanceId = childCardInfo.serviceInfo?.serviceInstanceId,
            isDragging = sceneData.isDrag,
            width = size.first,
            height = size.second,
        )
        // An exception from the host's factory is logged and handled like a null card.
        val newCard = runCatching { childCardCreator.createCard(context, cardViewInfo) }
            .onFailure { GCPLog.error(getLogTag(), "createCard error: $it") }
            .getOrNull()
        // Without a card the wrapper reports invisible with CODE_NO_CARD. A screenshot already
        // shown stays in the scene, and card stays null, so later lifecycle calls do nothing.
        if (newCard == null) {
            GCPLog.warn(getLogTag(), "bindCardInfo, the host created no card for $cardViewInfo")
            getCardStatusCallback()?.onCardVisibilityChanged(childCardIdentity, false, CODE_NO_CARD)
            return
        }
        card = newCard
        // The callback reports visible only when the load yields a view; on error the host's code
        // is passed through and any screenshot stays shown.
        newCard.load(object : OnLoadCallback {
            override fun onSuccess(view: View?) {
                GCPLog.info(getLogTag(), "load success, view=$view")
                showCardView(view)
                getCardStatusCallback()?.onCardVisibilityChanged(childCardIdentity, view != null, CODE_SUCCESS)
            }

            override fun onError(code: Int, message: String?) {
                GCPLog.warn(getLogTag(), "load error, code=$code, message=$message")
                getCardStatusCallback()?.onCardVisibilityChanged(childCardIdentity, false, code)
            }
        })
    }

    private fun showCardView(view: View?) {
        val childView = childCardView ?: return
        // The live view fills the child view, replacing the layout params it came with.
        view?.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        childView.setView(view)
        // Cleared only here, so the flag stays set after a failed load.
        isScreenshot = false
        cardViewCallback?.addChildView(childView, true, "card ${childCardIdentity.toIdentityString()}")
        childView.requestBlur(true)
    }

    /** The picture of this card that the host kept from the group card's last life, if any. */
    private fun findCachedScreenshot(): Bitmap? =
        cacheDataInfo.asSequence()
            .filterIsInstance<GroupChildCardDataInfo>()
            .firstOrNull { cached ->
                val identity = CardIdentity.convertToCardIdentity(cached.cardIdentity)
                // Only the card type and size are compared, not the card or host id; an identity
                // string that does not parse gives null and never matches.
                identity?.cardType == childCardIdentity.cardType && identity.size == childCardIdentity.size
            }
            ?.screenShot
            ?.takeIf { !it.isRecycled }

    /** The host moved the card from [oldHostId] to [newHostId]. */
    open fun onHostChange(oldHostId: Int, newHostId: Int) {
        GCPLog.info(getLogTag(), "onHostChange $oldHostId -> $newHostId")
        // The host ids go as a small JSON object, for example {"oldHostId":1,"newHostId":2}.
        card?.onHostChange("{\"oldHostId\":$oldHostId,\"newHostId\":$newHostId}")
    }

    fun onShow() {
        card?.onShow()
    }

    fun onHide() {
        card?.onHide()
    }

    /** The card comes (back) on screen: it is shown and its exposure is reported. */
    open fun sendResumeLifecycle() {
        card?.onShow()
        // Exposure is reported only while a card exists, so a wrapper that is unbound or shows
        // only a screenshot sends none.
        if (card != null) {
            reportEventStatistics()
        }
    }

    fun sendPauseLifecycle() {
        card?.onHide()
    }

    fun setRefreshable(refreshable: Boolean) {
        card?.setAllowCardRefreshable(refreshable)
    }

    fun getCard(): Card? = card

    override fun onSingleTapUp() {
        GCPLog.debug(getLogTag(), "onSingleTapUp")
        reportChildClickStatistics()
    }

    override fun notifyTouch() {
        GCPLog.debug(getLogTag(), "notifyTouch")
    }

    /**
     * Draws the child view's current content, whether a live card or a screenshot; null when no
     * view is bound.
     */
    override fun takeScreenshot(): Bitmap? = childCardView?.contentView?.drawToBitmapWithCache()

    fun reportChildCreateStatistics(isVisible: Boolean, code: Int) {
        report("group_card_child_create", mapOf("success" to isVisible, "code" to code))
    }

    fun reportChildClickStatistics() {
        report("group_card_child_click", emptyMap())
    }

    fun reportEventStatistics() {
        report("group_card_child_exposure", emptyMap())
    }

    private fun report(eventId: String, extras: Map<String, Any?>) {
        // The common fields come first and the extras are added after, so an extras key overrides
        // a common one; service_id prefers the service info's id over the config's.
        val params = mapOf(
            "host_id" to groupCardInfo.cardViewInfo.hostId,
            "entrance_type" to groupCardInfo.cardViewInfo.entrance.entranceType,
            "scene_id" to sceneData.sceneId,
            "service_id" to (childCardInfo?.serviceInfo?.serviceId ?: childCardInfo?.data?.serviceId),
            "card_type" to childCardIdentity.cardType,
            "card_size" to childCardIdentity.size,
            "final_rank" to rank,
        ) + extras
        GCPLog.debug(getLogTag(), "report $eventId, $params")
        runCatching {
            // The plug-in's context is used when set, otherwise the host's app context, whose
            // getter throws when it is unset; runCatching turns that into a warning.
            StatisticsReporter.report(CardGroupReflectUtils.pluginContext ?: CardGroupSdk.appContext, eventId, params)
        }.onFailure { GCPLog.warn(getLogTag(), "report $eventId error: $it") }
    }

    /** Releases the card and takes its view out of the scene. */
    open fun destroy() {
        GCPLog.info(getLogTag(), "destroy")
        // The card is released first, and a release failure is only logged, so the view is still
        // taken out of the scene.
        runCatching { card?.release() }.onFailure { GCPLog.warn(getLogTag(), "release error: $it") }
        card = null
        childCardView?.let { view ->
            view.requestBlur(false)
            view.release()
            cardViewCallback?.removeChildView(view, true, "destroy ${childCardIdentity.toIdentityString()}")
        }
        childCardView = null
        // Cleared last, so a load callback that arrives after destroy reaches no listener.
        cardStatusCallback = null
    }

    override fun toString(): String =
        "GroupChildCardWrapper(position=$position, identity=${childCardIdentity.toIdentityString()}, state=$loadingState)"

    companion object {
        /**
         * The wrapper's own result codes for the listener, alongside the host's load error codes
         * that onError passes through unchanged.
         */
        const val CODE_SUCCESS = 1000
        const val CODE_NO_CARD = 1001
    }
}
