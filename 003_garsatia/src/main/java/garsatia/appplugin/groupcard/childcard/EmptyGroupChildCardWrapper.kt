/*
 * Fills a group card slot with a placeholder view, such as for no service or no data, chosen by
 * contentId. bindCardInfo builds the slot's CardIdentity, creates the view through an
 * EmptyViewManager kept across binds, wraps it in a GroupChildCardView and reports the card as
 * visible. Later, onHostChange resizes that content, and sendResumeLifecycle adds statistics for
 * the no-service case. Whether contentId is one of SceneConfig's scene ids decides both the
 * half-width or full-size layout and the stored position.
 */
package garsatia.appplugin.groupcard.childcard

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import ixrolin.ChildCardInfo
import com.oplus.groupcard.plugin.utils.GCPLog
import logging.LogHelper
import garsatia.app.groupcard.CardIdentity
import garsatia.app.groupcard.GroupCardInfo
import garsatia.app.groupcard.ICardCreator
import garsatia.app.groupcard.IServiceDecisionProxy
import garsatia.appplugin.groupcard.ChildViewCallback
import garsatia.appplugin.groupcard.EmptyViewManager
import garsatia.appplugin.groupcard.GroupCardResIdsD
import garsatia.appplugin.groupcard.bean.SceneData
import garsatia.appplugin.groupcard.scene.SceneConfig
import app.groupcard.broadcast.ThemedContextHelper

/**
 * 空内容
 * 无服务、无数据等
 */
class EmptyGroupChildCardWrapper(
    // 卡片内容类型
    private val contentId: Long,
    private val groupCardInfo: GroupCardInfo,
    cacheDataInfo: List<Any>,
    childCardCreator: ICardCreator,
    cardViewCallback: ChildViewCallback?,
    decisionProxy: IServiceDecisionProxy,
    sceneData: SceneData,
    private val pocketViewCallback: CardRadiusListener,
) : GroupChildCardWrapper(
    groupCardInfo,
    cacheDataInfo,
    childCardCreator,
    cardViewCallback,
    decisionProxy,
    sceneData
) {
    // 空内容生成器
    private var emptyViewManager: EmptyViewManager? = null

    /**
     * Starts as the class name. bindCardInfo appends the scene key in brackets to the current tag
     * through setLogTag, so key k gives EmptyGroupChildCardWrapper[k].
     */
    private var cardTag: String = "EmptyGroupChildCardWrapper"

    private fun createEmptyView(context: Context, layoutGravity: Int): GroupChildCardView {
        // The manager is created once with a themed context and reused, so later binds share that
        // context.
        if (emptyViewManager == null) {
            emptyViewManager = EmptyViewManager(
                ThemedContextHelper.createThemedContext(context),
                false,
                pocketViewCallback
            )
        }

        var viewGroup: View? = null
        // Any failure while creating the view is logged and leaves viewGroup null, which is still
        // passed to setView below.
        try {
            viewGroup = emptyViewManager!!.createEmptyView(emptyViewManager!!.getContext(), contentId)
            // -1 is MATCH_PARENT, so the empty view fills the card in both directions.
            val layoutParams = FrameLayout.LayoutParams(-1, -1)
            viewGroup?.layoutParams = layoutParams
            // The listener only logs, but setting it also makes the view clickable.
            viewGroup?.setOnClickListener { v ->
                LogHelper.Logger2.info(GCPLog, getLogTag(), "createEmptyView,click event execute!")
            }
        } catch (th: Throwable) {
            LogHelper.Logger2.error(GCPLog, getLogTag(), "createEmptyView, error : $th")
        }
        LogHelper.Logger2.info(GCPLog, getLogTag(), "createEmptyView, supportBlur=false, viewGroup : ${viewGroup}")

        return GroupChildCardView(context).apply {
            setWillNotDraw(false)
            groupCardCallback = groupCardInfo.groupCardCallback
            setView(viewGroup)
            // Scene content gets the half-width id and the caller's gravity. Any contentId outside
            // the scene ids gets the full-size id and gravity 1, whatever argument was passed.
            if (SceneConfig.INSTANCE.getSceneIds().contains(contentId)) {
                id = GroupCardResIdsD.halfWidthCardId
                this.layoutGravity = layoutGravity
            } else {
                id = GroupCardResIdsD.fullSizeCardId
                this.layoutGravity = 1
            }
            // The wrapper itself becomes this card view's action listener and gesture listener.
            cardActionListener = this@EmptyGroupChildCardWrapper
            addGestureListener(this@EmptyGroupChildCardWrapper)
            sceneKey = getSceneData().key

            emptyViewManager?.isNormalContent(contentId)
            this.requestBlur(false)
        }
    }

    override fun getLogTag(): String = cardTag

    /**
     * Handles a tap by logging it and reporting click statistics.
     */
    override fun onSingleTapUp() {
        LogHelper.Logger2.debug(GCPLog, getLogTag(), "onSingleTapUp")
        reportChildClickStatistics()
    }

    override fun bindCardInfo(context: Context, childCardInfo: ChildCardInfo, position: Int, firstExtra: Int, secondExtra: Int) {
        setLogTag("${getLogTag()}[${getSceneData().key}]")
        LogHelper.Logger2.info(GCPLog, getLogTag(), "bindCardInfo,layoutGravity:$position,contentId:$contentId")
        // The identity combines the card info's type and size with the group's hostId, and its
        // second field is fixed at -1.
        childCardIdentity = (
            CardIdentity(
                childCardInfo.cardInfo.type,
                -1,
                groupCardInfo.cardViewInfo.hostId,
                childCardInfo.cardInfo.size
            )
        )
        // A removal for this identity is sent before the new view is built, and a visible event
        // with delay 1000 is sent last. Listeners therefore see the remove first and the visible
        // event second.
        getCardStatusCallback()?.onCardRemoved(childCardIdentity)
        this.childCardInfo = childCardInfo
        childCardView = createEmptyView(context, position)
        // Mirrors the gravity choice in createEmptyView: scene content keeps the given position,
        // and other content is forced to 1.
        if (SceneConfig.INSTANCE.getSceneIds().contains(contentId)) {
            this.position = position
        } else {
            this.position = 1
        }
        getCardStatusCallback()?.onCardVisibilityChanged(childCardIdentity, true, 1000)
    }

    override fun onHostChange(oldHostId: Int, newHostId: Int) {
        super.onHostChange(oldHostId, newHostId)
        // The size is reapplied only when bindCardInfo has produced a content view and the manager
        // exists. Otherwise the change is just logged as a warning.
        val contentView = childCardView?.contentView
        if (contentView != null && emptyViewManager != null) {
            emptyViewManager?.applySizeForContent(contentView, contentId)
        } else {
            LogHelper.Logger2.warn(GCPLog, getLogTag(), "cardSizeChanged no contentView")
        }
    }

    override fun setLogTag(value: String) {
        cardTag = value
    }

    override fun toString(): String =
        "EmptyGroupChildCardWrapper(contentId=$contentId, emptyViewManager=$emptyViewManager, childCardView=$childCardView) - ${super.toString()}"

    /**
     * The base resume work runs first, and the extra event report fires only when contentId equals
     * the no-service state.
     */
    override fun sendResumeLifecycle() {
        super.sendResumeLifecycle()
        // 单独处理无服务状态的资源上报
        if (contentId == SceneConfig.INSTANCE.getNoServiceState()) {
            super.reportEventStatistics()
        }
    }

    companion object
}
