/*
 * Loads the child cards of one group-card scene, then animates or directly displays the change
 * from the cards already shown. startLoadCards snapshots the current wrappers by position and
 * places each new card with calculateGravity. It reuses a wrapper when its card is unchanged and
 * creates new wrappers for the rest, which a CardLoadBatch tracks through CardLoadListener
 * callbacks until every card has reported. addOnFinishListener reports the stored result and plays
 * or skips the animation, so it depends on the load that setOnFinishListener starts; isCancelable
 * likewise reads the old layout that the load computes. cancel and prepareRun set a flag that
 * silences later listener calls and leads to the new wrappers being destroyed.
 */
package garsatia.appplugin.groupcard.childcard

import android.content.Context
import android.os.Handler
import ixrolin.ChildCardInfo
import ixrolin.GroupCardUIData
import com.oplus.groupcard.plugin.utils.GCPLog
import app.groupcard.layout.AnimDirection
import app.groupcard.layout.ChunkAction
import app.groupcard.layout.GroupCardLayoutAnimator
import app.groupcard.layout.LayoutHelper
import app.groupcard.layout.LayoutType
import garsatia.app.bean.CardConfigInfo
import garsatia.app.groupcard.CardIdentity
import garsatia.app.groupcard.GroupCardLoadingState
import garsatia.appplugin.groupcard.reportChildErrorState
import android.view.View
import garsatia.appplugin.groupcard.bean.SceneData
import garsatia.appplugin.groupcard.childcard.SceneUpdateHandler.OnFinishCallback
import garsatia.appplugin.groupcard.scene.SceneConfig
import garsatia.appplugin.groupcard.serviceKey
import app.groupcard.broadcast.BroadcastReceiverUtil
import app.groupcard.broadcast.DefaultServiceHelper
import app.groupcard.broadcast.TracePrintUtil
import java.util.concurrent.ConcurrentHashMap

/**
 * wrapperMap is the shared map of live child wrappers: this task reads it to find the old layout
 * and removes and destroys entries that do not fit that layout. wrapperCreator receives, in order,
 * whether the card type is one of the unknown types, the delay value chosen in createCardLoadUnit,
 * and sceneData.isDrag.
 */
class SceneLoadTask(
    private val context: Context,
    private val sceneData: SceneData,
    private val wrapperMap: ConcurrentHashMap<CardIdentity, GroupChildCardWrapper>,
    private val mainHandler: Handler?,
    private val parentView: View?,
    private val groupCardLayoutAnimator: GroupCardLayoutAnimator,
    listener: SceneLoadListener?,
    private val wrapperCreator: (Boolean, Long, Boolean) -> GroupChildCardWrapper,
    private val taskId: Long,
) : SceneUpdateHandler.AbsTask {

    /**
     * Every event goes through listener?., so a null listener simply drops it; most events are
     * also skipped once canceled is set.
     */
    var listener: SceneLoadListener? = listener
        private set

    private val debugEnabled = true
    /**
     * The tag carries the task id and scene key, so log lines from concurrent tasks can be told
     * apart.
     */
    private val tag = "SceneLoadTask[$taskId][${sceneData.key}]"
    private val contentId = sceneData.contentId
    private val uiData: GroupCardUIData = sceneData.groupCardUIData
    private val createTime = System.currentTimeMillis()
    private val priority: Int = sceneData.priority
    /**
     * Card order as given by the UI data; calculateGravity picks from it, and its index becomes
     * each card's bind index.
     */
    private val cardsOrder = uiData.childCards
    /**
     * Snapshot of wrapperMap keyed by layout position, taken at the start of the load; if two
     * wrappers report the same position, the one visited later wins.
     */
    private val oldWrappers = mutableMapOf<Int, GroupChildCardWrapper>()

    private var newLayout: LayoutType? = null
    private var oldLayout: LayoutType? = null

    // 要加载的卡片
    private val cardsToLoad = mutableMapOf<Int, ChildCardInfo>()

    // 存放要加载的卡片的wrapper，只包含要加载的卡片
    private val wrappersToLoad = ConcurrentHashMap<Int, GroupChildCardWrapper>()

    // 存放不需要加载的卡片的wrapper
    private val cardsReused = mutableMapOf<Int, GroupChildCardWrapper>()
    /**
     * Set once by cancelWithReason or prepareRun and never reset; every listener notification
     * checks it first, and callbacks that arrive afterwards destroy the new wrappers instead.
     */
    private var canceled = false

    // 在播放动画时只为true
    private var animStarted = false

    /**
     * True only when the batch finished with every card loaded and the task was not canceled;
     * needRunAnim returns it, so an empty or partly failed load asks for no animation.
     */
    @Volatile
    private var loadSucceeded = false
    /**
     * Unlike loadSucceeded, it is set only on the full-success path, together with the two lists
     * below, so addOnFinishListener can report them later.
     */
    private var success = false
    private var cardsSucceed: List<ChildCardInfo>? = null
    private var cardsFailed: List<ChildCardInfo>? = null
    /**
     * Kept so prepareRun can read which cards had already succeeded when it stops the load.
     */
    private var loadBatch: CardLoadBatch? = null

    private var animActions: List<ChunkAction>? = null
    private var cardsIn = listOf<GroupChildCardWrapper>()
    private var cardsOut = listOf<GroupChildCardWrapper>()

    /**
     * Written by isCancelable and setNeedDisplayDirectly and read in addOnFinishListener, possibly
     * from another thread, which is why it is volatile.
     */
    @Volatile
    private var needDisplayDirectly = false

    companion object

    /**
     * Cards of these three types are built with the unknown-type flag of wrapperCreator set.
     */
    private fun isUnknownCardType(type: Int): Boolean {
        return type == -1 || type == -100 || type == -101
    }

    /**
     * Maps layout positions to cards and decides the case from the data.size of the first card
     * only. Example: sizes [1, 5, 5] give {2 to first, 4 to second, 5 to third}; [1, 1] give {2,
     * 3}; [2, ...] gives {1 to first}; [5, 1, 5] give {2 to the size-1 card, 4 to first, 5 to the
     * other size-5 card}. Any other combination, including [1] alone or an empty list, returns an
     * empty map, which startLoadCards treats as the UNKNOWN layout.
     */
    private fun calculateGravity(
        cards: List<ChildCardInfo>,
        oldCardsPosition: Map<Int, GroupChildCardWrapper>,
    ): MutableMap<Int, ChildCardInfo> {
        GCPLog.logD(
            tag,
            "calculateGravity, cards:$cards,oldCards:${oldCardsPosition.map { it.value.childCardInfo }}",
            debug = debugEnabled,
        )
        if (cards.isEmpty()) {
            return mutableMapOf()
        }
        val firstCard = cards.first()
        when (firstCard.data.size) {
            1 -> {
                // Two size-5 cards take priority over a second size-1 card, so [1, 1, 5, 5] yields
                // the three-position layout and the second size-1 card is dropped.
                val fourCards = cards.filter { it.data.size == 5 }
                if (fourCards.size >= 2) {
                    GCPLog.logD(
                        tag,
                        "calculateGravity, firstCard.size=SIZE.TWO_PLUS_TWO,return 2*2 + 1*2 + 1*2",
                        debug = debugEnabled,
                    )
                    val two = firstCard
                    val four1 = fourCards[0]
                    val four2 = fourCards[1]
                    return mutableMapOf(
                        2 to two,
                        4 to four1,
                        5 to four2,
                    )
                }
                val oneCards = cards.filter { it.data.size == 1 }
                if (oneCards.size >= 2) {
                    GCPLog.logD(
                        tag,
                        "calculateGravity, firstCard.size=SIZE.TWO_PLUS_TWO,return 2*2 + 2*2",
                        debug = debugEnabled,
                    )
                    val oneAt0 = firstCard
                    // The first card always has size 1 here, so it is oneCards[0], and oneCards[1]
                    // is the next size-1 card in order.
                    val oneAt1 = oneCards[1]
                    // Keeps a card on its old side: if the first card used to be at position 3, or
                    // the second at position 2, the pair is swapped so neither jumps across.
                    if (oneAt0 == oldCardsPosition[3]?.childCardInfo || oneAt1 == oldCardsPosition[2]?.childCardInfo) {
                        // 如果卡片之前在相反的位置，则需要交换顺序
                        GCPLog.logI(
                            tag,
                            "calculateGravity, exchange card position, firstCard.size=SIZE.TWO_PLUS_TWO,return 2*2 + 2*2",
                            debug = debugEnabled,
                        )
                        return mutableMapOf(
                            2 to oneAt1,
                            3 to oneAt0,
                        ).adjustFixedPosition()
                    } else {
                        return mutableMapOf(
                            2 to oneAt0,
                            3 to oneAt1,
                        ).adjustFixedPosition()
                    }
                }
            }

            2 -> {
                GCPLog.logD(tag, "calculateGravity, firstCard.size=SIZE.TWO_PLUS_FOUR,return 2*4", debug = debugEnabled)
                return mutableMapOf(
                    1 to firstCard,
                )
            }

            5 -> {
                val oneCards = cards.filter { it.data.size == 1 }
                val fourCards = cards.filter { it.data.size == 5 }
                if (oneCards.isNotEmpty() && fourCards.size >= 2) {
                    GCPLog.logD(
                        tag,
                        "calculateGravity, firstCard.size=SIZE.ONE_PLUS_TWO,return 2*2 + 1*2 + 1*2",
                        debug = debugEnabled,
                    )
                    val one = oneCards[0]
                    val four1 = firstCard
                    val four2 = fourCards[1]
                    return mutableMapOf(
                        2 to one,
                        4 to four1,
                        5 to four2,
                    )
                }
            }
        }
        // 其他情况返回空数组
        return mutableMapOf()
    }

    // 适配L1固定左右两边的卡片
    private fun MutableMap<Int, ChildCardInfo>.adjustFixedPosition(): MutableMap<Int, ChildCardInfo> {
        // Only the two scene ids checked here get the left/right correction; every other scene
        // keeps the order calculateGravity chose.
        if (sceneData.sceneId != 210000000L && sceneData.sceneId != -1000L) {
            GCPLog.logD(tag, "adjustFixedPositionService, not L1 first scene or unStack scene,return!")
            return this@adjustFixedPosition
        }
        if (size != 2) {
            GCPLog.logI(tag, "adjustFixedPositionService, originMap.size is not 2,return!")
            return this@adjustFixedPosition
        }
        val leftCard = get(2)
        val rightCard = get(3)
        if (leftCard == null || rightCard == null) {
            GCPLog.logI(tag, "adjustFixedPositionService, leftCard[$leftCard] or rightCard[$rightCard] is null,return!")
            return this@adjustFixedPosition
        }

        // The two lists in SceneConfig.typePair name the services that belong on the left (first)
        // and on the right (second).
        val isRightServiceOnLeftPosition = (SceneConfig.INSTANCE.typePair.second as List<*>).contains(leftCard.data.serviceId)
        val isDefaultServiceLeftCard = DefaultServiceHelper.isDefaultServiceId(leftCard.serviceInfo)

        val isLeftServiceOnRightPosition =
            (SceneConfig.INSTANCE.typePair.first as List<*>).contains(rightCard.data.serviceId) ||
                DefaultServiceHelper.isDefaultServiceId(rightCard.serviceInfo)
        GCPLog.logD(tag, "adjustFixedPositionService, isDefaultServiceLeftCard=$isDefaultServiceLeftCard")
        // 只有当左边卡片不是默认服务卡并且左右卡片位置互换的情况下才需要互换位置
        if (!isDefaultServiceLeftCard && (isRightServiceOnLeftPosition || isLeftServiceOnRightPosition)) {
            GCPLog.logI(
                tag,
                "adjustFixedPositionService, isRightServiceOnLeftPosition[$isRightServiceOnLeftPosition] " +
                    "orisLeftServiceOnRightPosition[$isLeftServiceOnRightPosition],exchange card position",
            )
            return mutableMapOf(2 to rightCard, 3 to leftCard)
        }
        return this@adjustFixedPosition
    }

    /**
     * 矫正WrapperMap
     */
    private fun adjustWrapperMapWithOldLayout() {
        // 位置与旧布局不匹配的wrapper需要销毁
        val errorWrapper = when (oldLayout) {
            LayoutType.SINGLE -> {
                wrapperMap.filterValues {
                    it.position != 1
                }
            }
            LayoutType.DOUBLE -> {
                wrapperMap.filterValues {
                    it.position != 2 && it.position != 3
                }
            }
            LayoutType.TRIPLE -> {
                wrapperMap.filterValues {
                    it.position != 2 && it.position != 4 && it.position != 5
                }
            }
            else -> wrapperMap
        }
        if (errorWrapper.isNotEmpty()) {
            GCPLog.logW(
                tag,
                "adjustWrapperMapWithOldLayout, errorWrapper is not empty, errorWrapper:$errorWrapper",
                debug = debugEnabled,
            )
            errorWrapper.forEach {
                it.value.destroy()
                wrapperMap.remove(it.key)
            }
        }
    }

    private fun playAnim(onFinishCallback: OnFinishCallback) {
        GCPLog.logD(tag, "play animList: $animActions", debug = debugEnabled)
        // animActions is null when calculateAnimActions has not run or produced nothing; the task
        // then finishes at once without listener animation events.
        if (animActions == null) {
            onFinishCallback.run()
            return
        }
        // The cards entering and leaving are flattened out of the IN and OUT chunks so the
        // listener receives them as plain lists.
        cardsIn = animActions!!.filter { it.action == AnimDirection.IN }.flatMap { it.wrappers?.values?.toList().orEmpty() }
        cardsOut =
            animActions!!.filter { it.action == AnimDirection.OUT }.flatMap { it.wrappers?.values?.toList().orEmpty() }
        listener?.onAnimPrepare(cardsIn, cardsOut)
        groupCardLayoutAnimator.playAnimation(
            animActions!!,
            {
                // The three lambdas are start, end and cancel. End and cancel close the animation
                // trace, and when the task is canceled they run the finish callback directly
                // instead of passing it to the listener, so the scheduler is still released.
                if (!canceled) {
                    listener?.onAnimStart(cardsIn, cardsOut)
                }
            },
            {
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.TraceType.GCP_VIEW_ANIMATION_CHILD_CARD)
                if (!canceled) {
                    listener?.onAnimEnd(onFinishCallback, cardsIn, cardsOut)
                } else {
                    onFinishCallback.run()
                }
            },
            {
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.TraceType.GCP_VIEW_ANIMATION_CHILD_CARD)
                if (!canceled) {
                    listener?.onAnimCancel(onFinishCallback, cardsIn, cardsOut)
                } else {
                    onFinishCallback.run()
                }
            },
        )
    }

    /**
     * Runs the whole load: snapshot old wrappers and layout, compute the new placement, repair the
     * shared map, then split the new cards into reused wrappers and cards to load. It either
     * finishes at once when nothing needs loading or starts a batch whose completion runs
     * onFinishCallback.
     */
    private fun startLoadCards(onFinishCallback: OnFinishCallback) {
        oldWrappers.clear()
        oldWrappers.putAll(wrapperMap.map { it.value.position to it.value })
        // The old layout is resolved from the snapshot before adjustWrapperMapWithOldLayout, which
        // uses it to decide which wrappers to drop.
        oldLayout = LayoutHelper.resolveLayoutType(oldWrappers)
        val cardsPosition = calculateGravity(cardsOrder, oldWrappers)
        newLayout = LayoutHelper.resolveLayoutType(cardsPosition)
        GCPLog.logI(
            tag,
            "startLoadCards, input wrappers ${wrapperMap.keys}, layout change $oldLayout to $newLayout, old cards: ${oldWrappers.map { it.key to it.value.childCardIdentity }}, " +
                "new cards: $cardsPosition, groupCardUIData=$uiData",
            debug = debugEnabled,
        )
        adjustWrapperMapWithOldLayout()

        // With no recognisable placement, a single placeholder card of type -1 and size 2, keyed
        // by contentId, is shown at position 1 and the layout is forced to SINGLE.
        if (newLayout == LayoutType.UNKNOWN) {
            cardsPosition.clear()
            cardsReused.clear()
            cardsToLoad.clear()
            val serviceId = contentId.toString()
            val childCardInfo = ChildCardInfo(
                data = CardConfigInfo(
                    type = -1,
                    serviceId = serviceId,
                    size = 2,
                ),
            )
            val oldIsReset = oldWrappers[1]?.childCardInfo?.identity == childCardInfo.identity
            // The placeholder is loaded unless the card at position 1 already has the same desc
            // and the same identity; for example, when the same placeholder is already shown,
            // nothing is reloaded.
            if (oldWrappers[1]?.childCardInfo?.data?.desc != childCardInfo.data.desc) {
                cardsToLoad[1] = childCardInfo
            } else {
                if (!oldIsReset) {
                    cardsToLoad[1] = childCardInfo
                }
            }
            newLayout = LayoutType.SINGLE
        } else {
            cardsReused.clear()
            cardsToLoad.clear()
            cardsPosition.forEach { (position, newCard) ->
                // 查找之前的卡片
                val oldCard = oldWrappers[position]
                if (oldCard == null) {
                    // 如果之前不存在则直接添加既为需要进行加载的卡片
                    GCPLog.logW(tag, "startLoadCards,gravity:$position,card=${newCard.identity}, serviceId=${newCard.serviceInfo
                        ?.serviceKey()},oldCard == null")
                    cardsToLoad[position] = newCard
                } else {
                    val isSameCard = oldCard.childCardInfo?.identity == newCard.identity // 比较卡类型
                    val isSameServiceInstanceId =
                        oldCard.childCardInfo?.serviceInfo?.serviceKey() == newCard.serviceInfo?.serviceKey() // 比较服务实例id
                    val isSameTimeStamp =
                        oldCard.childCardInfo?.serviceInfo?.timeStamp == newCard.serviceInfo?.timeStamp // 比较时间戳
                    val isNotForceRebuild = !newCard.forceRebuild
                    // 判断当前卡片的服务是否为默认服务卡
                    val isUserSelected = DefaultServiceHelper.isDefaultServiceId(newCard.serviceInfo)
                    val isSettingUrlDefaultService =
                        isUserSelected && !newCard.data.settingUrl.isNullOrEmpty()
                    val oldCardIsScreenshot = oldCard.isScreenshot
                    GCPLog.logI(
                        tag,
                        "startLoadCards,gravity:$position,isSameCard:$isSameCard,isSameServiceInstanceId:$isSameServiceInstanceId,isSameTimeStamp:$isSameTimeStamp, isNotForceRebuild:$isNotForceRebuild, isUserSelected:$isUserSelected, isSettingUrlDefaultService:$isSettingUrlDefaultService, oldCardIsScreenshot:$oldCardIsScreenshot,card=${newCard.identity}, serviceInstanceId=${newCard.serviceInfo
                            ?.serviceKey()}",
                    )
                    // A wrapper still showing a screenshot is always rebuilt, whatever the other
                    // checks say.
                    if (oldCardIsScreenshot) {
                        cardsToLoad[position] = newCard
                    } else if (isSameCard && isSameServiceInstanceId && (isSameTimeStamp || isSettingUrlDefaultService) && isNotForceRebuild) {
                        cardsReused[position] = oldCard
                    } else {
                        cardsToLoad[position] = newCard
                    }
                }
            }

            // Called with the new placement map, so each reused position is reported with the new
            // card's service.
            reportServices(cardsReused, cardsPosition)
        }
        // Nothing to load means loadSucceeded stays false, so needRunAnim reports no animation and
        // the scheduler gets the finish callback at once.
        if (cardsToLoad.isEmpty()) {
            GCPLog.logI(tag, "startLoadCards, no cards to load", debug = debugEnabled)
            if (!canceled) {
                listener?.onNoCardsToLoad()
            }
            loadSucceeded = false
            onFinishCallback.run()
            return
        }
        // The batch callback runs once, when every card in cardsToLoad has reported success or
        // failure. If the task is canceled by then, the wrappers built here are destroyed.
        // Otherwise a partial failure reports straight to the listener. A full success only stores
        // its results, which addOnFinishListener reports later, just before the animation.
        val loadList = CardLoadBatch(cardsToLoad.values.toList()) { isAllSucceeded, listSucceed, listFailed,
            cardsFailedErrorCode ->
            if (canceled) {
                GCPLog.logW(tag, "startLoadCards, onFinished, Task is canceled", debug = debugEnabled)
                destroyWrappersToLoad()
                onFinishCallback.run()
            } else {
                loadSucceeded = isAllSucceeded
                GCPLog.logI(tag, "startLoadCards, onFinished, success=$isAllSucceeded", debug = debugEnabled)
                if (!loadSucceeded) {
                    onFinishCallback.run()
                    // onFinishCallback runs before the listener hears of a partial failure, so the
                    // scheduler is released even if the listener call throws.
                    listener?.onCardsLoadFinished(
                        isAllSucceeded,
                        listSucceed,
                        listFailed,
                        wrappersToLoad,
                        cardsFailedErrorCode,
                        sceneData,
                    )
                } else {
                    success = isAllSucceeded
                    cardsSucceed = listSucceed
                    cardsFailed = listFailed
                    onFinishCallback.run()
                }
            }
        }
        this.loadBatch = loadList
        // Each unit is keyed by its layout position, which is also the key used in wrappersToLoad.
        val loadTasks = cardsToLoad.map {
            createCardLoadUnit(context, it.key, it.value, loadList, cardsOrder, wrapperCreator)
        }

        // wrappersToLoad is filled before any bindCard call, so a card that reports during binding
        // already finds every new wrapper in place for cancellation or for the final report.
        wrappersToLoad.clear()
        wrappersToLoad.putAll(loadTasks.map { it.layoutGravity to it.wrapper })
        if (!canceled) {
            listener?.onCardsLoadStart()
        }
        // 触发卡片加载流程
        loadTasks.forEach {
            it.bindCard()
        }
    }

    /**
     * Builds a wrapper for one card, attaches a CardLoadListener tied to the batch, and stamps the
     * wrapper with the task id. The bind index is the card's position in cardsOrder, which is -1
     * for the UNKNOWN placeholder because that card is not in the list.
     */
    private fun createCardLoadUnit(
        context: Context,
        position: Int,
        cardInfo: ChildCardInfo,
        loadList: CardLoadBatch,
        cardsPosition: List<ChildCardInfo>,
        creator: (Boolean, Long, Boolean) -> GroupChildCardWrapper,
    ): CardLoadUnit {
        val identity = cardInfo.identity
        val loadDelay: Long
        // Services "-10" and "-11" get fixed values as the creator's second argument; every other
        // card gets contentId.
        when (cardInfo.serviceInfo?.serviceId) {
            "-10" -> {
                loadDelay = 200714L
            }
            "-11" -> {
                loadDelay = 200649L
            }
            else -> {
                loadDelay = contentId
            }
        }

        val wrapper = creator(isUnknownCardType(cardInfo.data.type), loadDelay, sceneData.isDrag)
        wrapper.setCardStatusCallback(CardLoadListener(loadList, wrapper, cardInfo))
        wrapper.groupCardTimeStamp = taskId

        // The id comes from CardIdAllocator for the card type and is passed to bindCardInfo as the
        // old card id.
        val oldCardId = CardIdAllocator.allocateCardId(cardInfo.data.type)
        val cardIndex = cardsPosition.indexOf(cardInfo)
        return CardLoadUnit(context, wrapper, cardInfo, oldCardId, position, cardIndex)
    }

    data class CardLoadUnit(
        private val context: Context,
        val wrapper: GroupChildCardWrapper,
        private val groupChildCardInfo: ChildCardInfo,
        private val oldCardId: Int,
        val layoutGravity: Int,
        private val index: Int,
    ) {

        /**
         * Starts loading by binding the card data, position, allocated id and index to the
         * wrapper; results come back through the CardLoadListener set in createCardLoadUnit.
         */
        fun bindCard() {
            wrapper.bindCardInfo(context, groupChildCardInfo, layoutGravity, oldCardId, index)
        }
    }

    /**
     * 加载回调对象
     * @property listListener CardLoadBatch 卡片加载批次对象，统筹整个流程加载中的消息
     * @property card ChildCardInfo 当前加载中的卡片数据
     * @property wrapper GroupChildCardWrapper 卡片容器
     */
    inner class CardLoadListener(
        private val listListener: CardLoadBatch,
        private val wrapper: GroupChildCardWrapper,
        private val card: ChildCardInfo,
    ) : ChildCardListener {

        override fun onCardAdded(cardIdentity: CardIdentity) {
            // The default behaviour from ChildCardListener runs first, then the event is forwarded
            // unless the task is canceled.
            super.onCardAdded(cardIdentity)
            if (!canceled) {
                listener?.onCardAdded(cardIdentity)
            }
        }

        override fun onCardRemoved(cardIdentity: CardIdentity) {
            // A removal reported by the wrapper is passed to the listener as the load start of
            // that card.
            super.onCardRemoved(cardIdentity)
            GCPLog.logI(tag, "onCardLoadStart, type: ${card.data.type}, cardIdentity: $cardIdentity", debug = debugEnabled)
            if (!canceled) {
                listener?.onCardLoadStart(cardIdentity)
            }
        }

        override fun onCardVisibilityChanged(cardIdentity: CardIdentity, isVisible: Boolean, code: Int) {
            // The wrapper shows success only for a visible card with code 1000; any other code
            // shows the fail state.
            wrapper.setLoadingState(
                if (isVisible && code == 1000) {
                    GroupCardLoadingState.STATE_LOAD_SUCCESS
                } else {
                    GroupCardLoadingState.STATE_LOAD_FAIL
                },
            )
            GCPLog.logI(
                tag,
                "onCardLoadFinished, type: ${card.data.type}, size: ${card.data.size}, success: $isVisible",
                debug = debugEnabled,
            )
            // Only the listener notification is skipped after cancel; the batch is still updated,
            // so it can finish and destroy the new wrappers.
            if (!canceled) {
                listener?.onCardLoadFinished(cardIdentity, isVisible, code)
            }
            // The batch result follows isVisible alone, so a visible card with a code other than
            // 1000 counts as succeeded in the batch.
            if (isVisible) {
                // 加入成功列表中
                listListener.setCardSuccess(card)
            } else {
                // 加入失败列表中
                listListener.setCardFailed(card, code)
            }
            wrapper.reportChildCreateStatistics(isVisible, code)
        }
    }
    // 发起加载流程后，管理全流程的对象

    /**
     * 加载卡片的批次
     * @property cardsToLoad List<ChildCardInfo> 本次需要加载的卡片列表
     * @property onFinished 完成后的回调，会告知是否全部加载成功以及成功、失败的卡片和失败码
     */
    inner class CardLoadBatch(
        private val cardsToLoad: List<ChildCardInfo>,
        private val onFinished: (Boolean, List<ChildCardInfo>, List<ChildCardInfo>, Map<ChildCardInfo, Int>) -> Unit,
    ) {

        /**
         * Despite its name, this set collects every handled card, succeeded or failed; its size is
         * what decides when the batch is complete.
         */
        private val succeededCards = mutableSetOf<ChildCardInfo>()

        val cardsSucceed: MutableList<ChildCardInfo> = mutableListOf()
        private val cardsFailed: MutableList<ChildCardInfo> = mutableListOf()
        private val cardsFailedErrorCode: MutableMap<ChildCardInfo, Int> = mutableMapOf()

        /**
         * 是否所有处理都已经结束
         * @return Boolean 当所有卡片都已成功或失败时，视为处理结束
         */
        private fun isAllHandled() = succeededCards.size == cardsToLoad.size

        /**
         * 是否全部成功
         * @return Boolean 当全部成功时，返回为true
         */
        private fun isAllSucceeded() = cardsSucceed.size == cardsToLoad.size

        private fun finish() {
            GCPLog.logI(
                tag,
                "onFinish, " +
                    "succeed: ${isAllSucceeded()}, " +
                    "cards count = ${cardsToLoad.size}," +
                    "cardsSucceed count = ${cardsSucceed.size}," +
                    "cardsFailed count = ${cardsFailed.size}",
                debug = debugEnabled,
            )
            onFinished.invoke(isAllSucceeded(), cardsSucceed, cardsFailed, cardsFailedErrorCode)
        }

        fun setCardFailed(card: ChildCardInfo, errorCode: Int) {
            // 如果失败卡片不存在于待加载列表中则忽略
            if (!cardsToLoad.contains(card)) {
                return
            }
            // 已记录为失败的卡片不重复处理
            if (cardsFailed.contains(card)) {
                return
            }
            cardsFailed.add(card)
            cardsFailedErrorCode[card] = errorCode
            // The add on the set returns false for a card already handled as succeeded, so a later
            // failure for it is recorded but does not finish the batch again.
            if (succeededCards.add(card) && isAllHandled()) {
                finish()
            }
        }

        fun setCardSuccess(card: ChildCardInfo) {
            // 如果成功卡片不存在于待加载列表中则忽略
            if (!cardsToLoad.contains(card)) {
                GCPLog.logI(tag, "setCardSuccess, cardsToLoad not contains card:$card,return!")
                return
            }
            // 已记录为成功的卡片不重复处理
            if (cardsSucceed.contains(card)) {
                GCPLog.logI(tag, "setCardSuccess, cardsSucceed contains card:$card,return!")
                return
            }
            cardsSucceed.add(card)
            succeededCards.add(card)
            if (isAllHandled()) {
                finish()
            }
        }
    }

    // 取消加载
    private fun cancelWithReason(reason: String) {
        GCPLog.logD(tag, "cancel", debug = debugEnabled)
        canceled = true
        // 终止流程中取消，回调取消
        listener?.onCancel(wrappersToLoad, reason)
        destroyWrappersToLoad()
    }

    /**
     * Merges the new and reused wrappers into the target layout; their positions never overlap
     * because startLoadCards puts each position into only one of the two maps. A null layout is
     * passed as UNKNOWN. wrappersToLoad is passed separately so the helper can tell which wrappers
     * are new.
     */
    private fun calculateAnimActions() {
        GCPLog.logD(tag, "calculateAnimActions, $wrappersToLoad, $cardsReused", debug = debugEnabled)
        val newWrapper = mutableMapOf<Int, GroupChildCardWrapper>()
        newWrapper.putAll(wrappersToLoad)
        newWrapper.putAll(cardsReused)
        animActions = LayoutHelper
            .computeWrapperChanges(
                oldLayout ?: LayoutType.UNKNOWN,
                oldWrappers,
                newLayout ?: LayoutType.UNKNOWN,
                newWrapper,
                wrappersToLoad,
            )
    }

    override fun getPriority(): Int = priority

    /**
     * Calling this starts the load; the callback runs when the batch finishes, when nothing needs
     * loading, or when a canceled batch completes.
     */
    override fun setOnFinishListener(callback: OnFinishCallback) {
        startLoadCards(callback)
    }

    override fun setNeedDisplayDirectly(value: Boolean) {
        this.needDisplayDirectly = value
    }

    /**
     * The display step that follows a load. It marks the task running, wraps the callback so the
     * running flag and wrappersToLoad are cleared first, reports a stored full success, then
     * displays directly or posts the animation.
     */
    override fun addOnFinishListener(callback: OnFinishCallback) {
        GCPLog.logD(
            tag,
            "startAnim, success: $success, needDisplayDirectly: $needDisplayDirectly.",
            debug = debugEnabled,
        )
        animStarted = true
        val onFinishCallback = OnFinishCallback {
            // 按照正常流程播放动画，执行回调，表示动画执行完毕
            GCPLog.logD(tag, "startAnim, newCallback call,wrappersToLoad:$wrappersToLoad", debug = debugEnabled)
            animStarted = false
            wrappersToLoad.clear()
            callback.run()
        }

        // Only the full-success path is reported here; partial failures were already sent from the
        // batch callback.
        if (success) {
            listener?.onCardsLoadFinished(
                success,
                cardsSucceed ?: emptyList(),
                cardsFailed ?: emptyList(),
                wrappersToLoad,
                emptyMap(),
                sceneData,
            )
        }

        if (needDisplayDirectly) {
            calculateAnimActions()
            GCPLog.logD(tag, "startAnim, play animList direct: $animActions", debug = debugEnabled)
            if (animActions == null) {
                onFinishCallback.run()
                return
            }
            cardsIn =
                animActions!!.filter { it.action == AnimDirection.IN }
                    .flatMap { it.wrappers?.values?.toList().orEmpty() }
            cardsOut =
                animActions!!.filter { it.action == AnimDirection.OUT }
                    .flatMap { it.wrappers?.values?.toList().orEmpty() }
            // 没有监听时直接执行回调，表示动画执行完毕
            listener?.onDisplayDirectly(onFinishCallback, cardsIn, cardsOut) ?: onFinishCallback.run()
        } else {
            // canceled is checked again when the posted action runs, since the task may be
            // canceled between posting and execution.
            val action = {
                if (canceled) {
                    GCPLog.logW(tag, "Task Card list load success, Task is canceled", debug = debugEnabled)
                    destroyWrappersToLoad()
                    onFinishCallback.run()
                } else {
                    GCPLog.logI(
                        tag,
                        "Task Card list load success for $createTime in post",
                        debug = debugEnabled,
                    )
                    calculateAnimActions()
                    playAnim(onFinishCallback)
                }
            }
            // 父视图已脱离窗口时，改用主线程handler来处理
            if (parentView?.parent != null) {
                GCPLog.logD(
                    tag,
                    "startAnim, playAnimation, parentView.post",
                    debug = debugEnabled,
                )

                parentView.post {
                    action()
                }
            } else {
                GCPLog.logD(
                    tag,
                    "startAnim, playAnimation, mainHandler.post",
                    debug = debugEnabled,
                )
                mainHandler?.post {
                    action()
                }
            }
        }
    }

    /**
     * Besides the answer, this sets needDisplayDirectly: a first load (old layout UNKNOWN) is
     * shown directly and returns true. Otherwise the answer is false only when the listener asks
     * for a delayed animation. oldLayout is set by startLoadCards, so this is meaningful only
     * after the load has started.
     */
    override fun isCancelable(): Boolean {
        if (oldLayout == LayoutType.UNKNOWN) {
            // 初次加载，立即展示
            GCPLog.logI(tag, "needCreateAnimTask, oldLayout first Load", debug = debugEnabled)
            needDisplayDirectly = true
            return true
        }
        needDisplayDirectly = false
        return if (listener?.needDelayAnim() == true) {
            GCPLog.logI(
                tag,
                "needCreateAnimTask, delay anim, need to create pending anim task, Wait for run",
                debug = debugEnabled,
            )
            false
        } else {
            GCPLog.logI(
                tag,
                "needCreateAnimTask, needDelayAnim = ${listener?.needDelayAnim()}, need to create anim task",
                debug = debugEnabled,
            )
            true
        }
    }

    override fun cancel(reason: String) {
        cancelWithReason(reason)
    }

    override fun markPending() {
        listener?.onPending()
    }

    /**
     * True from the start of addOnFinishListener until its wrapped callback runs.
     */
    override fun isRunning(): Boolean {
        return animStarted
    }

    /**
     * Returns a copy, so the caller's list does not change when the task later clears or destroys
     * its wrappers.
     */
    override fun getWrappers(): List<GroupChildCardWrapper> {
        return wrappersToLoad.values.toList()
    }

    override fun needRunAnim(): Boolean {
        return loadSucceeded
    }

    /**
     * Stops the load and reports what it has. Every card not yet succeeded is listed as failed
     * with code 1010; for example, with cards at positions 2, 4 and 5 and only position 2
     * succeeded, 4 and 5 are reported failed. Setting canceled means a later batch completion
     * destroys the wrappers. If the task was already canceled, the wrappers are destroyed here
     * instead.
     */
    override fun prepareRun() {
        GCPLog.logI(tag, "onLoadTimeout", debug = debugEnabled)
        if (!canceled) {
            // 终止流程，
            canceled = true
            val succedCards = loadBatch?.cardsSucceed ?: emptyList()
            val failedCards = cardsToLoad.filterNot {
                succedCards.contains(it.value)
            }.map { it.value }

            val failedCardsErrorCode = failedCards.associateWith {
                1010
            }

            listener?.onCardsLoadFinished(
                false,
                succedCards,
                failedCards,
                wrappersToLoad,
                failedCardsErrorCode,
                sceneData,
            )
        } else {
            // 取消流程，无需再次回调
            destroyWrappersToLoad()
        }
    }

    /**
     * Clears the task's bookkeeping and stops any running animation; the wrappers themselves are
     * not destroyed here.
     */
    override fun release() {
        GCPLog.logD(tag, "release")
        oldWrappers.clear()
        cardsToLoad.clear()
        wrappersToLoad.clear()
        cardsReused.clear()
        groupCardLayoutAnimator.cancelAnimation()
    }

    private fun destroyWrappersToLoad() {
        wrappersToLoad.forEach { (_, wrapper) ->
            wrapper.destroy()
        }
        wrappersToLoad.clear()
    }

    /**
     * For each reused position, it looks up the card at the same position in the given map and
     * reports that card's service with state 7. Host id and entrance type fall back to -1 when
     * BroadcastReceiverUtil has no group card info.
     */
    private fun reportServices(
        cardsReused: Map<Int, GroupChildCardWrapper>,
        cardsToLoad: Map<Int, ChildCardInfo>,
    ) {
        if (cardsReused.isNotEmpty()) {
            val reusedCards = cardsReused.mapNotNull { cardsToLoad[it.key] }
            reusedCards.mapNotNull { card: ChildCardInfo -> card.serviceInfo }.forEach {
                reportChildErrorState(
                    BroadcastReceiverUtil.groupCardInfo?.cardViewInfo?.hostId ?: -1,
                    BroadcastReceiverUtil.groupCardInfo?.cardViewInfo?.entrance?.entranceType ?: -1,
                    it.serviceId,
                    null,
                    null,
                    7,
                    sceneData.isMultiScene(),
                )
            }
        }
    }
}
