/*
 * Animates a vertical carousel of card items from its current list to a new one.
 * animateUpdateCarouselView hands the new list and a scene id to performDiffAnimation, which
 * compares them with the adapter's items and either applies the list at once or queues one
 * CarouselAnimation subclass: silent update, add, swap or delete, each with an above or below
 * direction. executePendingAnimations runs the queued animations one at a time, using animateType
 * as the shared busy flag. Each animation's onStart loads a temporary two-item list into the
 * adapter, a posted AnimationRunnable builds and starts the AnimatorSet, and onEnd installs the
 * final list and resets animateType to NONE. Updates that arrive while busy, touched or scrolling
 * are cached and replayed later. While refreshable is false, ending is held back through
 * pendingAnimation and a timeout message.
 */
package app.carousel.snap

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.os.Looper
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.groupcard.broadcast.TracePrintUtil
import app.groupcard.carousel.GroupViewAdapter
import app.groupcard.sceneview.SceneView
import app.upk.dao.StackCarouselItem
import garsatia.app.groupcard.stack.CardStackItem
import com.oplus.groupcard.plugin.utils.GCPLog
import garsatia.appplugin.groupcard.GroupCardView
import garsatia.appplugin.groupcard.widget.carousel.CarouselLayoutManager
import garsatia.appplugin.groupcard.widget.carousel.MultiCarouselView

/**
 * As a SimpleItemAnimator it accepts every RecyclerView add, remove, move and change request
 * without touching the views, and it reports isRunning as false. Visible motion comes only from
 * the inner CarouselAnimation classes, which drive view translation and scale directly.
 */
class CarouselAnimator(val multiCarouselView: MultiCarouselView) : SimpleItemAnimator() {

    companion object {
        private const val TAG_ANIMATOR = "CarouselAnimator"
        /**
         * Message code used with timeoutHandler. It is sent with a 1000 ms delay when an animator
         * finishes while refreshable is false. It is removed whenever an animator ends and when
         * refreshable becomes true while an animation is parked.
         */
        internal const val MSG_TIMEOUT = 1001
        private const val ANIMATION_TIMEOUT_MS = 1000L
        /**
         * The next view in the delete animations starts moving 133 ms after the set starts and
         * moves for 550 ms.
         */
        private const val ANIMATION_DELAY_MOVE = 133L
        private const val ANIMATION_DURATION_MEDIUM = 550L
        /**
         * The current view in the add animations moves for 800 ms, and the entering view is
         * created with a 200 ms delay.
         */
        private const val ANIMATION_DURATION_LONG = 800L
        private const val ANIMATION_DELAY_MEDIUM = 200L
        /**
         * A show ratio is the fraction of the linear 0 to 1 driver progress after which
         * listener.onItemChanged fires once. For example, if the longest child set lasts 683 ms
         * (133 delay plus 550), a ratio of 0.6 fires at about 410 ms.
         */
        private const val SHOW_RATIO_DELETE_ABOVE = 0.6f
        private const val SHOW_RATIO_DELETE_BELOW = 0.6f
        private const val SHOW_RATIO_ADD_ABOVE = 0.7f
        private const val SHOW_RATIO_ADD_BELOW = 0.7f
        private const val SHOW_RATIO_SWAP_ABOVE = 0.7f
        private const val SHOW_RATIO_SWAP_BELOW = 0.7f
    }

    /**
     * Receives start and end callbacks with an AnimateType, plus the item-changed callback. It
     * stays null until setAnimationListener is called, and every use is null-safe.
     */
    private var listener: CarouselAnimationListener? = null
    /**
     * Subtracted from the carousel height to give baseY, the distance the items travel. Each
     * animation reads it when its animators are built.
     */
    private var itemOffset = 0
    /**
     * Written only by setScrolling. While it is true, performDiffAnimation caches the incoming
     * list instead of animating.
     */
    private var isScrolling = false
    /**
     * Holds the animation whose runnable has been posted and whose onEnd has not yet run through
     * the end paths. removeRunningAnimation and setRefreshable use it to decide whether they must
     * finish the animation themselves.
     */
    internal var currentAnimation: CarouselAnimation? = null


    @Volatile
    internal var pendingAnimation: CarouselAnimation? = null

    /**
     * Queue of animations waiting to run, served first-in first-out. The head is removed only when
     * animateType is NONE.
     */
    private val pendingAnimations = ArrayList<CarouselAnimation>()
    /**
     * NONE means idle. executeAnimation sets this to the animation's type, and each onEnd and
     * updateAllItems set it back to NONE.
     */
    private var animateType = AnimateType.NONE
    /**
     * Holds the latest list that arrived while the carousel could not animate.
     * performDiffAnimation clears it on every call, so only the newest update is kept for replay.
     */
    private var lastUpdateItems = ArrayList<CardStackItem>()
    /**
     * Scene id paired with lastUpdateItems for replay. The value "-1" takes the no-scene branch in
     * performDiffAnimation.
     */
    private var lastSceneId = "-1"

    /**
     * The carousel must already have a CarouselLayoutManager when this animator is constructed;
     * otherwise this cast throws during construction.
     */
    internal val carouselLayoutManager = multiCarouselView.layoutManager as CarouselLayoutManager


    /**
     * When false, a finished animation is parked in pendingAnimation instead of ending.
     * setRefreshable(true) releases it.
     */
    private var refreshable = true

    /**
     * Created lazily on the main looper the first time a timeout is sent or removed.
     */
    private val timeoutHandler by lazy { AnimationEndHandler(this, Looper.getMainLooper()) }

    /**
     * 更新堆栈子卡片的显示状态
     * @param isAnimating 是否正在执行动画（true: 动画中，false: 动画结束）
     */
    private fun updateStackItem(isAnimating: Boolean) {
        // Only a selected StackCarouselItem whose view stackCacheManager can find is affected.
        // Every other case returns without doing anything.
        val currentItem = multiCarouselView.carouselAdapter?.getSelectedItem()
        if (currentItem !is StackCarouselItem) return

        val itemView = multiCarouselView.stackCacheManager?.findItemView(currentItem)
            ?: return

        setItemAnimating(itemView, isAnimating, true)
    }

    /**
     * When isAnimating is true, it cancels the carousel's frame callback, switches a SceneView's
     * child cards into animating state and invalidates them. When it is false, it only calls
     * postFrameCallbackReset and leaves the view unchanged.
     */
    private fun setItemAnimating(itemView: View, isAnimating: Boolean, isStack: Boolean) {
        if (isAnimating) {
            multiCarouselView.cancelFrameCallback()

            if (itemView is SceneView) {
                itemView.updateChildCardsState(true, isStack)
                // 强制刷新子卡片
                repeat(itemView.childCount) { index ->
                    itemView.getChildAt(index).invalidate()
                }
            }
            itemView.invalidate()
        } else {
            multiCarouselView.postFrameCallbackReset()
        }
    }

    /**
     * Acts only on ItemContainerLayout wrappers. It unwraps the inner view and passes isStack as
     * false; any other view type is ignored.
     */
    private fun updateItemView(itemView: View, isAnimating: Boolean) {
        resolveItemView(itemView)?.let { setItemAnimating(it, isAnimating, false) }
    }

    /**
     * Queues the update and tries to run it. If another animation is in progress, the update waits
     * in pendingAnimations.
     */
    private fun addSilentUpdate(newList: List<CardStackItem>, focusIndex: Int) {
        pendingAnimations.add(SilentUpdateAnimation(newList, focusIndex))
        executePendingAnimations()
    }

    /**
     * Applies the list without animation and without going through the queue. The indicator gets
     * selectedIndex for both positions, and the listener receives INIT start and end back to back.
     */
    private fun updateAllItems(newList: List<CardStackItem>, selectedIndex: Int) {

        GCPLog.info(TAG_ANIMATOR, "updateAllAnim start")

        multiCarouselView.indicator?.setPositionAndSize(selectedIndex, selectedIndex, newList.size)
        listener?.onAnimationStart(AnimateType.INIT)

        multiCarouselView.setIsInitItemByStackClose(false)
        multiCarouselView.carouselAdapter?.setItems(newList, selectedIndex)
        multiCarouselView.safeNotifyDataSetChanged()

        // Clearing the busy flag here lets the next update animate, even if an earlier animation
        // had set the flag.
        animateType = AnimateType.NONE
        listener?.onAnimationEnd(AnimateType.INIT)

        GCPLog.info(TAG_ANIMATOR, "updateAllAnim end")

    }

    /**
     * currentItems is the two-item list shown during the animation, and newList is the final list
     * applied in onEnd.
     */
    private fun addDeleteAboveAnimation(
        currentItems: List<CardStackItem>,
        newList: List<CardStackItem>,
        focusIndex: Int
    ) {
        pendingAnimations.add(
            DeleteAboveAnimation(
                currentItems,
                newList,
                focusIndex
            )
        )
        executePendingAnimations()
    }

    private fun addDeleteBelowAnimation(
        currentItems: List<CardStackItem>,
        newList: List<CardStackItem>,
        focusIndex: Int
    ) {
        pendingAnimations.add(
            DeleteBelowAnimation(
                currentItems,
                newList,
                focusIndex
            )
        )
        executePendingAnimations()
    }

    /**
     * If the adapter is null or the carousel is detached, it returns early. The animation has
     * already been removed from the queue, so it is dropped and animateType is left unchanged.
     */
    private fun executeAnimation(animation: CarouselAnimation, adapter: GroupViewAdapter?) {
        if (adapter == null) {
            GCPLog.error(TAG_ANIMATOR, "executeAnimation carouselViewAdapter is null")
            return
        }
        if (!multiCarouselView.isAttachedToWindow()) {
            GCPLog.warn(TAG_ANIMATOR, "executeAnimation fail: multiCarouselView not attached window")
            return
        }
        // pending stays true from here until AnimationRunnable starts running.
        // removeRunningAnimation checks it to decide whether it must call onEnd itself.
        animation.pending = true

        // Setting the busy flag before onStart means any update arriving during onStart's adapter
        // changes is cached or queued instead of started.
        animateType = animation.animateType
        animation.onStart()

        GCPLog.info(TAG_ANIMATOR, "executeAnimateExecutor animationType:$animateType")
        animation.runnable = AnimationRunnable(animation, adapter)
        currentAnimation = animation
        // Posting the runnable instead of calling it moves animator creation to a later
        // main-thread message, after onStart's adapter change has been issued.
        multiCarouselView.post(animation.runnable)
    }


    /**
     * Returns the wrapped view only for ItemContainerLayout and null for anything else.
     */
    private fun resolveItemView(itemView: View): View? =
        (itemView as? ItemContainerLayout)?.itemView

    private fun obtainTimeoutHandler() = timeoutHandler

    /**
     * Returns null when no view holder is laid out at that layout position; the animations then
     * skip that view's animators.
     */
    private fun findItemViewAt(position: Int): View? =
        multiCarouselView.findViewHolderForLayoutPosition(position)?.itemView

    /**
     * Picks the item to move to when the selected item is leaving. It first scans backwards for
     * the nearest earlier adapter item still present in newItems, and then scans forwards. For
     * example, with adapter [A,B,C,D], current C and newItems [A,D], B is skipped and A is found
     * at 0, so a DeleteBelow runs with [C,A] and focus 0.
     */
    private fun handleCurrentItemDelete(newItems: List<CardStackItem>, current: CardStackItem) {
        val adapterItems = multiCarouselView.carouselAdapter?.getItems() ?: return

        // If current is not among the adapter items, currentIndex is -1. The backward loop is then
        // empty, and the forward loop scans the whole list.
        val currentIndex = adapterItems.indexOf(current)
        var targetIndex = -1
        for (i in currentIndex - 1 downTo 0) {
            if (newItems.contains(adapterItems[i])) {
                targetIndex = i
                break
            }
        }
        if (targetIndex < 0) {
            val size = adapterItems.size
            for (i in currentIndex + 1 until size) {
                if (newItems.contains(adapterItems[i])) {
                    targetIndex = i
                    break
                }
            }
        }

        // The two-item list is shown during the animation: the leaving item first, then the item
        // taking its place.
        val updateList = listOf(current).toMutableList()
        if (targetIndex < 0) {
            GCPLog.info(TAG_ANIMATOR, "handleCurrentItemDelete: current view not found in list")
            // newItems has at least one element here, because performDiffAnimation returns early
            // on an empty list. The first new item is used with focus 0.
            updateList.add(newItems[0])
            addDeleteBelowAnimation(updateList, newItems, 0)
            return
        }
        val targetView = adapterItems[targetIndex]
        updateList.add(targetView)
        val newFocusIndex = newItems.indexOf(targetView)
        GCPLog.info(
            TAG_ANIMATOR,
            "handleCurrentItemDelete: currentIndex=$currentIndex, old focusIndex=$targetIndex," +
                    "focusIndex=$newFocusIndex"
        )

        // A target earlier in the list uses the below variant; a later target uses the above
        // variant.
        if (targetIndex < currentIndex) {
            addDeleteBelowAnimation(updateList, newItems, newFocusIndex)
        } else {
            addDeleteAboveAnimation(updateList, newItems, newFocusIndex)
        }
    }

    /**
     * Chooses the direction by comparing the scene item's new index with the current item's new
     * index. For example, newItems [X,S,C] with S at 1 and C at 2 gives SwapAbove. If current is
     * absent from newItems, indexOf returns -1 and any focusIndex of 0 or more gives SwapBelow.
     */
    private fun addSwapAboveAnimation(
        newItems: List<CardStackItem>,
        focusIndex: Int,
        currentView: CardStackItem,
        targetView: CardStackItem
    ) {
        val updateList = listOf(currentView).toMutableList()
        updateList.add(targetView)
        if (focusIndex <= newItems.indexOf(currentView)) {
            pendingAnimations.add(SwapAboveAnimation(updateList, newItems, focusIndex))
        } else {
            pendingAnimations.add(SwapBelowAnimation(updateList, newItems, focusIndex))
        }
        executePendingAnimations()
    }

    /**
     * The comparison is strict, so an equal index or a current item missing from newItems (index
     * -1) results in AddBelow.
     */
    private fun addInsertAnimation(
        newItems: List<CardStackItem>,
        focusIndex: Int,
        currentView: CardStackItem,
        targetView: CardStackItem
    ) {
        val updateList = listOf(currentView).toMutableList()
        updateList.add(targetView)
        if (focusIndex < newItems.indexOf(currentView)) {
            pendingAnimations.add(AddAboveAnimation(updateList, newItems, focusIndex))
        } else {
            pendingAnimations.add(AddBelowAnimation(updateList, newItems, focusIndex))
        }
        executePendingAnimations()
    }

    /**
     * targetView is only logged. The neighbour search runs from the current item exactly as it
     * does for a deleted current item.
     */
    private fun handleNonCurrentItemDelete(newItems: List<CardStackItem>, currentView: CardStackItem, targetView: CardStackItem?) {
        GCPLog.info(TAG_ANIMATOR, "handleNonCurrentItemDelete: currentView=$currentView, otherView=$targetView")
        handleCurrentItemDelete(newItems, currentView)
    }

    /**
     * Reads visibility to the user through a wrapper view class built around this view.
     */
    private fun View.isVisibleToUser2() = com.oplus.wrapper.view.View(this).isVisibleToUser

    /**
     * Decides how to move from the adapter's list to newItems. The branches are checked in order
     * and the first match wins, so reordering them changes which animation a given update gets.
     */
    private fun performDiffAnimation(newItems: List<CardStackItem>, sceneId: String) {

        // Returns before lastUpdateItems is cleared, so an empty list leaves any cached update in
        // place. A missing adapter does the same.
        if (newItems.isEmpty()) {
            GCPLog.warn(TAG_ANIMATOR, "performDiffAnimation: list is empty!")
            return
        }

        val adapter = multiCarouselView.carouselAdapter ?: return
        // Clearing here means a newer update replaces any cached one, whether the new update is
        // animated now or cached below.
        lastUpdateItems.clear()
        // The carousel counts as busy while an animation runs, after a recent touch, or while
        // scrolling. The list is cached and replayed by executePendingAnimations when its queue is
        // empty.
        if (animateType != AnimateType.NONE || multiCarouselView.isRecentlyTouched || isScrolling) {
            lastUpdateItems.addAll(newItems)
            lastSceneId = sceneId
            GCPLog.info(
                TAG_ANIMATOR,
                "performDiffAnimation cache list: animationType=$animateType," +
                        "scrollState=${multiCarouselView.getScrollState()}," +
                        "isScrolling=$isScrolling," +
                        "lastUpdateItems=$lastUpdateItems," +
                        "lastSceneId=$lastSceneId"
            )
            return
        }
        val currentView = multiCarouselView.carouselAdapter?.getSelectedItem()
        // The scene item is matched by id in both lists. Present only in the new list means an
        // insert, present in both means a swap, and present only in the old list means a removal.
        val newSceneView = newItems.firstOrNull { it.id == sceneId }
        val oldSceneView = adapter.getItems().firstOrNull { it.id == sceneId }


        GCPLog.info(
            TAG_ANIMATOR,
            "performDiffAnimation sceneId=$sceneId,currentView=$currentView,newSceneView=$newSceneView," +
                    " oldSceneView=$oldSceneView"
        )

        if (currentView != null) {

            var animateDiff = true
            // When the carousel is not visible to the user and sits in a GroupCardView whose stack
            // editor is closed, it skips animation and uses the direct update at the end.
            if (!multiCarouselView.isVisibleToUser2()) {
                val parent = multiCarouselView.getParent()
                val groupCardView = parent as? GroupCardView

                // Hidden inside a group card whose stack editor is closed: update without animating
                if (groupCardView != null && !groupCardView.isStackEditViewOpen) {
                    animateDiff = false
                }
            }

            if (animateDiff) {
                // A scene id of "-1" names no scene. The current item is kept if it is still
                // present; otherwise the delete path runs.
                if (sceneId == "-1") {
                    if (newItems.contains(currentView)) {
                        addSilentUpdate(newItems, newItems.indexOf(currentView))
                    } else {
                        handleCurrentItemDelete(newItems, currentView)
                    }
                    return
                }
                // The scene item is already selected, so only the list contents change.
                if (newSceneView != null && currentView == newSceneView) {
                    addSilentUpdate(newItems, newItems.indexOf(newSceneView))
                    return
                }
                if (newSceneView != null && oldSceneView == null) {
                    addInsertAnimation(newItems, newItems.indexOf(newSceneView), currentView, newSceneView)
                    return
                }
                // The scene item exists in both lists but is not selected.
                if (newSceneView != null) {
                    addSwapAboveAnimation(newItems, newItems.indexOf(newSceneView), currentView, newSceneView)
                    return
                }
                // The removed scene item is the selected one.
                if (oldSceneView != null && oldSceneView == currentView) {
                    handleCurrentItemDelete(newItems, currentView)
                    return
                }
                if (oldSceneView != null) {
                    handleNonCurrentItemDelete(newItems, currentView, oldSceneView)
                    return
                }
                // The scene id matched nothing in either list.
                if (newItems.contains(currentView)) {
                    addSilentUpdate(newItems, newItems.indexOf(currentView))
                    return
                }
                handleCurrentItemDelete(newItems, currentView)
                return
            }
        }
        // Reached when there is no selected item or animation is suppressed. Focus goes to the
        // scene item, otherwise to the item with the current item's id, otherwise to 0. For
        // example, with the scene missing and the current id at index 3, focus is 3.
        val focusIndex = newItems.indexOfFirst { it.id == sceneId }
        var newFocusIndex = focusIndex
        if (focusIndex < 0) {
            newFocusIndex = newItems.indexOfFirst { it.id == currentView?.id }
        }
        GCPLog.info(TAG_ANIMATOR, "performDiffAnimation focusIndex=$focusIndex, newFocusIndex=$newFocusIndex")
        updateAllItems(newItems, if (newFocusIndex >= 0) newFocusIndex else 0)
    }

    /**
     * Wraps the child sets in one AnimatorSet with an extra linear 0 to 1 ValueAnimator. That
     * animator lasts as long as the longest child's totalDuration and is used only to notify
     * onItemChanged once, when progress passes showRatio.
     */
    private fun createAnimatorSet(
        animators: List<AnimatorSet>,
        selectedItem: CardStackItem?,
        showRatio: Float
    ): AnimatorSet {
        val animatorSet = AnimatorSet()
        val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
        valueAnimator.interpolator = LinearInterpolator()
        // If there are no children or no positive duration, the driver keeps ValueAnimator's
        // default duration.
        animators.maxOfOrNull { it.totalDuration }?.takeIf { it > 0 }?.let { valueAnimator.duration = it }
        // Each set gets its own local flag, so each set notifies at most once.
        var hasNotifyFlag = true
        valueAnimator.addUpdateListener {
            val progress = it.getAnimatedValue() as Float
            if (progress > showRatio && hasNotifyFlag) {
                GCPLog.debug(TAG_ANIMATOR, "playAnimTogether showItem=$selectedItem")
                hasNotifyFlag = false
                listener?.onItemChanged(selectedItem)
            }
        }
        // Every call adds animators with no ordering between calls, so all children start when the
        // set starts. Each child keeps its own start delay.
        animatorSet.playTogether(valueAnimator)
        animators.forEach {
            animatorSet.playTogether(it)
        }
        return animatorSet
    }

    /**
     * This removes only the posted runnable that has not started yet; an AnimatorSet already
     * running is left alone. An animation whose runnable is removed before it runs is ended
     * at once, so the final list is applied and animateType is reset.
     */
    fun removeRunningAnimation() {
        GCPLog.info(TAG_ANIMATOR, "removeRunningAnimation: currentAnimation=${currentAnimation?.runnable}")
        currentAnimation?.let {
            // If the runnable has already run, its AnimatorSet keeps going, currentAnimation stays
            // set and animateType remains busy until the animator ends.
            multiCarouselView.removeCallbacks(it.runnable)
            if (it.pending) {
                it.pending = false
                it.onEnd()
                currentAnimation = null
            }
        }
        // Queued animations are dropped, but a cached lastUpdateItems list is kept.
        pendingAnimations.clear()
    }

    fun setAnimationListener(listener: CarouselAnimationListener) {
        this.listener = listener
    }

    /**
     * Affects only animations whose animators are built after this call.
     */
    fun setItemOffset(offset: Int) {
        this.itemOffset = offset
    }

    /**
     * Setting it to false takes effect the next time an animation ends. Setting it to true
     * releases a parked animation: it cancels the timeout and, if that animation is still current,
     * re-enables layout and runs its deferred onEnd. pendingAnimation is cleared in both cases.
     */
    fun setRefreshable(isRefreshable: Boolean) {
        GCPLog.debug(TAG_ANIMATOR, "refreshable:$isRefreshable")
        refreshable = isRefreshable
        if (refreshable && pendingAnimation != null) {
            obtainTimeoutHandler().removeMessages(MSG_TIMEOUT)
            if (currentAnimation == pendingAnimation) {
                GCPLog.debug(TAG_ANIMATOR, "execute animationEnd")
                carouselLayoutManager.setDisableLayoutForAnim(false)
                pendingAnimation?.onEnd()
                currentAnimation = null
            }
            pendingAnimation = null
        }
    }

    /**
     * isRunning always returns false, so this branch is never taken; item changes are shown
     * through the adapter updates made by the CarouselAnimation classes.
     */
    override fun runPendingAnimations() {
        if (isRunning) {
            dispatchAnimationsFinished()
        }
    }

    override fun endAnimation(item: RecyclerView.ViewHolder) {}

    override fun isRunning(): Boolean = false

    override fun endAnimations() {}

    /**
     * Returning true signals RecyclerView to call runPendingAnimations; no view property is
     * changed here. The remaining animate methods behave the same way.
     */
    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean = true

    override fun animateRemove(holder: RecyclerView.ViewHolder): Boolean = true

    override fun animateMove(
        holder: RecyclerView.ViewHolder,
        fromX: Int,
        fromY: Int,
        toX: Int,
        toY: Int
    ): Boolean = true

    override fun animateChange(
        oldHolder: RecyclerView.ViewHolder,
        newHolder: RecyclerView.ViewHolder?,
        fromLeft: Int,
        fromTop: Int,
        toLeft: Int,
        toTop: Int
    ): Boolean = true

    /**
     * Only records the state. A cached update is not replayed here; it is replayed the next time
     * executePendingAnimations runs with an empty queue.
     */
    fun setScrolling(isScrolling: Boolean) {
        this.isScrolling = isScrolling
    }

    /**
     * Public entry point for list updates; sceneKey becomes the sceneId used by
     * performDiffAnimation.
     */
    fun animateUpdateCarouselView(list: List<CardStackItem>, sceneKey: String) {
        GCPLog.info(TAG_ANIMATOR, "animateUpdateCarouselView sceneId:$sceneKey at$this")
        performDiffAnimation(list, sceneKey)
    }

    /**
     * Runs at most one queued animation per call. With an empty queue it replays the cached update
     * instead, and while busy it leaves the queue untouched.
     */
    fun executePendingAnimations() {
        if (pendingAnimations.isEmpty()) {
            GCPLog.warn(TAG_ANIMATOR, "animation list empty")
            if (lastUpdateItems.isNotEmpty()) {
                GCPLog.info(
                    TAG_ANIMATOR, "executeAnimationPendingList lastUpdateItems=$lastUpdateItems, " +
                            "lastSceneId = $lastSceneId"
                )
                // The list is copied and the cache cleared before the call, because
                // performDiffAnimation clears lastUpdateItems first; passing the live list would
                // empty the argument itself.
                val lastList = lastUpdateItems.toList()
                lastUpdateItems.clear()
                performDiffAnimation(lastList, lastSceneId)
            }
        } else {
            if (animateType != AnimateType.NONE) {
                GCPLog.warn(TAG_ANIMATOR, "executeAnimatePendingList is animating:$animateType")
            } else {
                GCPLog.info(TAG_ANIMATOR, "executeAnimatePendingList start")
                val animation = pendingAnimations.removeAt(0)
                executeAnimation(animation, multiCarouselView.carouselAdapter)
            }
        }
    }

    /**
     * Returns true only while an animation is in progress and the adapter holds a non-empty
     * extra-items list, which each animating onStart sets to the final list.
     */
    fun hasPendingItems(): Boolean {
        if (animateType != AnimateType.NONE) {
            val adapter = multiCarouselView.carouselAdapter
            if (adapter != null && adapter.getExtraItems()?.isNotEmpty() == true) {
                return true
            }
        }
        return false
    }

    /**
     * Compares the lists by position with equals, treating a missing slot as null. For example,
     * [A,B,C] against [A,B] gives 2, and equal lists give null.
     */
    fun findFirstDifferentIndex(oldList: List<CardStackItem>, newList: List<CardStackItem>): Int? {
        val maxSize = maxOf(oldList.size, newList.size)
        for (i in 0 until maxSize) {
            if (oldList.getOrNull(i) != newList.getOrNull(i)) {
                return i
            }
        }
        return null
    }

    /**
     * currentList holds the leaving item and its replacement, shown at selection 0 during the
     * animation. updateList and focusIndex are applied in onEnd.
     */
    inner class DeleteAboveAnimation(
        private val currentList: List<CardStackItem>,
        private val updateList: List<CardStackItem>,
        private val focusIndex: Int
    ) : CarouselAnimation(AnimateType.DELETE_ABOVE) {
        /**
         * Captured in createAnimatorSet so onEnd can reset the same view's state.
         */
        private var nextView: View? = null
        /**
         * Holds the adapter selection read in onStart before the adapter is swapped; it is passed
         * to the indicator as the previous position.
         */
        private var currentIndex = 0

        override fun createAnimatorSet(carouselViewAdapter: GroupViewAdapter): AnimatorSet? {
            // These indices come from the adapter after onStart has loaded currentList with
            // selection 0.
            val currentIndex = carouselViewAdapter.getSelectedIndex()
            val targetIndex = carouselViewAdapter.getNextIndex(currentIndex)

            val currentView = findItemViewAt(currentIndex)
            nextView = findItemViewAt(targetIndex)

            val animators = ArrayList<AnimatorSet>()
            if (currentView != null) {
                animators.addAll(CarouselAnimations.createExitAnimators(currentView))
            }

            // baseY is the carousel height minus itemOffset. For example, a height of 600 with an
            // offset of 40 gives 560, so the next view moves from 0 to -560.
            val baseY = multiCarouselView.height.toFloat() - itemOffset
            nextView?.let { targetView ->
                targetView.scaleX = 1f
                targetView.scaleY = 1f
                animators.add(
                    CarouselAnimations.createTranslationYAnimator(
                        targetView,
                        fromY = 0f,
                        toY = -baseY,
                        startDelay = ANIMATION_DELAY_MOVE,
                        duration = ANIMATION_DURATION_MEDIUM
                    )
                )
            }

            val selectedItem = carouselViewAdapter.getItem(targetIndex)
            return this@CarouselAnimator.createAnimatorSet(animators, selectedItem, SHOW_RATIO_DELETE_ABOVE)
        }

        override fun onStart() {

            GCPLog.info(TAG_ANIMATOR, "DeleteItemAboveAnim start")
            val adapter = multiCarouselView.carouselAdapter
            currentIndex = adapter?.getSelectedIndex() ?: 0

            // Passes the final focus, the selection before the swap and the final size to the
            // indicator.
            multiCarouselView.indicator?.setPositionAndSize(focusIndex, currentIndex, updateList.size)
            listener?.onAnimationStart(animateType)

            updateStackItem(true)

            multiCarouselView.setIsInitItemByStackClose(false)
            // The adapter shows the two-item list with selection 0, and the final list is kept as
            // extra items until onEnd.
            multiCarouselView.carouselAdapter?.setItems(currentList, 0)
            multiCarouselView.carouselAdapter?.setExtraItems(updateList)
            multiCarouselView.safeNotifyDataSetChanged()

        }

        override fun onEnd() {

            GCPLog.info(TAG_ANIMATOR, "DeleteItemAboveAnim end: nextView=${nextView}")

            // Marking the view as animating cancels the frame callback while the final list is
            // applied. The call with false after animateType resets posts the callback reset
            // again.
            nextView?.let { updateItemView(it, true) }


            multiCarouselView.setIsInitItemByStackClose(false)
            multiCarouselView.carouselAdapter?.setItems(updateList, focusIndex)
            multiCarouselView.safeNotifyDataSetChanged()
            // In the listener call below, animateType resolves to this animation's own type, not
            // the outer field reset here.
            this@CarouselAnimator.animateType = AnimateType.NONE
            nextView?.let { updateItemView(it, false) }
            listener?.onAnimationEnd(animateType)

        }
    }

    /**
     * Works the same way as DeleteAboveAnimation except for the direction the incoming view
     * travels.
     */
    inner class DeleteBelowAnimation(
        private val currentList: List<CardStackItem>,
        private val updateList: List<CardStackItem>,
        private val focusIndex: Int
    ) : CarouselAnimation(AnimateType.DELETE_BELOW) {
        private var nextView: View? = null
        private var currentIndex = 0

        override fun createAnimatorSet(carouselViewAdapter: GroupViewAdapter): AnimatorSet? {
            val currentIndex = carouselViewAdapter.getSelectedIndex()
            val targetIndex = carouselViewAdapter.getNextIndex(currentIndex)

            val currentView = findItemViewAt(currentIndex)
            nextView = findItemViewAt(targetIndex)

            val animators = ArrayList<AnimatorSet>()
            if (currentView != null) {
                animators.addAll(CarouselAnimations.createExitAnimators(currentView))
            }

            val baseY = multiCarouselView.height.toFloat() - itemOffset
            // The next view moves from -2*baseY to -baseY. For example, with a baseY of 560 it
            // moves from -1120 to -560.
            nextView?.let { targetView ->
                targetView.scaleX = 1f
                targetView.scaleY = 1f
                animators.add(
                    CarouselAnimations.createTranslationYAnimator(
                        targetView,
                        fromY = -baseY * 2,
                        toY = -baseY,
                        startDelay = ANIMATION_DELAY_MOVE,
                        duration = ANIMATION_DURATION_MEDIUM
                    )
                )
            }

            val selectedItem = carouselViewAdapter.getItem(targetIndex)
            return this@CarouselAnimator.createAnimatorSet(animators, selectedItem, SHOW_RATIO_DELETE_BELOW)
        }

        override fun onStart() {
            GCPLog.info(TAG_ANIMATOR, "DeleteItemBelowAnim start")
            val adapter = multiCarouselView.carouselAdapter
            currentIndex = adapter?.getSelectedIndex() ?: 0

            multiCarouselView.indicator?.setPositionAndSize(focusIndex, currentIndex, updateList.size)
            listener?.onAnimationStart(animateType)

            updateStackItem(true)

            multiCarouselView.setIsInitItemByStackClose(false)
            multiCarouselView.carouselAdapter?.setItems(currentList, 0)
            multiCarouselView.carouselAdapter?.setExtraItems(updateList)
            multiCarouselView.safeNotifyDataSetChanged()
        }

        override fun onEnd() {

            GCPLog.info(TAG_ANIMATOR, "DeleteItemBelowAnim end: nextView=$nextView")
            nextView?.let { updateItemView(it, true) }

            multiCarouselView.setIsInitItemByStackClose(false)
            multiCarouselView.carouselAdapter?.setItems(updateList, focusIndex)
            multiCarouselView.safeNotifyDataSetChanged()

            this@CarouselAnimator.animateType = AnimateType.NONE
            nextView?.let { updateItemView(it, false) }
            listener?.onAnimationEnd(animateType)

        }
    }

    /**
     * The current view moves down by baseY over 800 ms while the next view enters with a 200 ms
     * delay. The indicator is given focusIndex for both positions.
     */
    inner class AddAboveAnimation(
        private val currentList: List<CardStackItem>,
        private val updateList: List<CardStackItem>,
        private val focusIndex: Int
    ) : CarouselAnimation(AnimateType.ADD_ABOVE) {
        private var currentView: View? = null
        private var nextView: View? = null

        override fun createAnimatorSet(carouselViewAdapter: GroupViewAdapter): AnimatorSet? {
            val currentIndex = carouselViewAdapter.getSelectedIndex()
            val nextIndex = carouselViewAdapter.getNextIndex(currentIndex)

            currentView = findItemViewAt(currentIndex)
            nextView = findItemViewAt(nextIndex)

            val baseY = multiCarouselView.height.toFloat() - itemOffset
            val animators = ArrayList<AnimatorSet>()

            currentView?.let { view ->
                animators.add(
                    CarouselAnimations.createTranslationYAnimator(
                        view,
                        fromY = 0f,
                        toY = baseY,
                        duration = ANIMATION_DURATION_LONG
                    )
                )
            }

            nextView?.let { view ->
                animators.addAll(
                    CarouselAnimations.createEnterAnimators(
                        view,
                        baseY,
                        ANIMATION_DELAY_MEDIUM
                    )
                )
            }

            val selectedItem = carouselViewAdapter.getItem(nextIndex)
            return this@CarouselAnimator.createAnimatorSet(animators, selectedItem, SHOW_RATIO_ADD_ABOVE)
        }

        override fun onStart() {

            GCPLog.info(TAG_ANIMATOR, "AddItemAboveAnim start")
            multiCarouselView.indicator?.setPositionAndSize(
                focusIndex, focusIndex, updateList.size
            )
            listener?.onAnimationStart(animateType)

            updateStackItem(true)

            multiCarouselView.setIsInitItemByStackClose(false)
            multiCarouselView.carouselAdapter?.setItems(currentList, 0)
            multiCarouselView.carouselAdapter?.setExtraItems(updateList)
            multiCarouselView.safeNotifyDataSetChanged()

        }

        override fun onEnd() {

            GCPLog.info(TAG_ANIMATOR, "AddItemAboveAnim end: nextView=$nextView")
            nextView?.let { updateItemView(it, true) }

            multiCarouselView.setIsInitItemByStackClose(false)
            multiCarouselView.carouselAdapter?.setItems(updateList, focusIndex)
            multiCarouselView.safeNotifyDataSetChanged()

            this@CarouselAnimator.animateType = AnimateType.NONE
            nextView?.let { updateItemView(it, false) }
            // The current view is also reset, because both views received animators in this
            // variant.
            currentView?.let { updateItemView(it, false) }
            listener?.onAnimationEnd(animateType)

        }
    }

    /**
     * Works like AddAboveAnimation except that the current view moves up to -baseY instead of
     * down.
     */
    inner class AddBelowAnimation(
        private val currentList: List<CardStackItem>,
        private val updateList: List<CardStackItem>,
        private val focusIndex: Int
    ) : CarouselAnimation(AnimateType.ADD_BELOW) {
        private var nextView: View? = null
        private var currentView: View? = null

        override fun createAnimatorSet(carouselViewAdapter: GroupViewAdapter): AnimatorSet? {
            val currentIndex = carouselViewAdapter.getSelectedIndex()
            val nextIndex = carouselViewAdapter.getNextIndex(currentIndex)

            currentView = findItemViewAt(currentIndex)
            nextView = findItemViewAt(nextIndex)

            val baseY = multiCarouselView.height.toFloat() - itemOffset
            val animators = ArrayList<AnimatorSet>()

            currentView?.let { view ->
                animators.add(
                    CarouselAnimations.createTranslationYAnimator(
                        view,
                        fromY = 0f,
                        toY = -baseY,
                        duration = ANIMATION_DURATION_LONG
                    )
                )
            }

            nextView?.let { view ->
                animators.addAll(
                    CarouselAnimations.createEnterAnimators(
                        view,
                        baseY,
                        ANIMATION_DELAY_MEDIUM
                    )
                )
            }

            val selectedItem = carouselViewAdapter.getItem(nextIndex)
            return this@CarouselAnimator.createAnimatorSet(animators, selectedItem, SHOW_RATIO_ADD_BELOW)
        }

        override fun onStart() {

            GCPLog.info(TAG_ANIMATOR, "AddItemBelowAnim start")
            multiCarouselView.indicator?.setPositionAndSize(
                focusIndex, focusIndex, updateList.size
            )
            listener?.onAnimationStart(animateType)

            updateStackItem(true)

            multiCarouselView.setIsInitItemByStackClose(false)
            multiCarouselView.carouselAdapter?.setItems(currentList, 0)
            multiCarouselView.carouselAdapter?.setExtraItems(updateList)
            multiCarouselView.safeNotifyDataSetChanged()

        }

        override fun onEnd() {

            GCPLog.info(TAG_ANIMATOR, "AddItemBelowAnim end: nextView=${nextView}")
            nextView?.let { updateItemView(it, true) }

            multiCarouselView.setIsInitItemByStackClose(false)
            multiCarouselView.carouselAdapter?.setItems(updateList, focusIndex)
            multiCarouselView.safeNotifyDataSetChanged()

            this@CarouselAnimator.animateType = AnimateType.NONE
            nextView?.let { updateItemView(it, false) }
            currentView?.let { updateItemView(it, false) }
            listener?.onAnimationEnd(animateType)

        }
    }

    /**
     * The current view gets the collapse animators and the next view gets the slide-in animators,
     * both sized by baseY.
     */
    inner class SwapAboveAnimation(
        private val currentList: List<CardStackItem>,
        private val updateList: List<CardStackItem>,
        private val focusIndex: Int
    ) : CarouselAnimation(AnimateType.SWAP_ABOVE) {
        private var nextView: View? = null
        private var currentView: View? = null

        override fun createAnimatorSet(carouselViewAdapter: GroupViewAdapter): AnimatorSet? {
            val currentIndex = carouselViewAdapter.getSelectedIndex()
            val nextIndex = carouselViewAdapter.getNextIndex(currentIndex)

            currentView = findItemViewAt(currentIndex)
            nextView = findItemViewAt(nextIndex)

            val animators = ArrayList<AnimatorSet>()
            val baseY = multiCarouselView.height.toFloat() - itemOffset

            currentView?.let { view ->
                animators.addAll(CarouselAnimations.createCollapseAnimators(view, baseY))
            }

            nextView?.let { view ->
                animators.addAll(CarouselAnimations.createSlideInAnimators(view, baseY))
            }

            val selectedItem = carouselViewAdapter.getItem(nextIndex)
            return this@CarouselAnimator.createAnimatorSet(animators, selectedItem, SHOW_RATIO_SWAP_ABOVE)
        }

        override fun onStart() {

            GCPLog.info(TAG_ANIMATOR, "SwapItemAboveAnim start")
            // Unlike the add and delete variants, the indicator gets the final list size as its
            // second argument.
            multiCarouselView.indicator?.setPositionAndSize(
                focusIndex,
                updateList.size,
                updateList.size
            )
            listener?.onAnimationStart(animateType)

            updateStackItem(true)

            multiCarouselView.setIsInitItemByStackClose(false)
            multiCarouselView.carouselAdapter?.setItems(currentList, 0)
            multiCarouselView.carouselAdapter?.setExtraItems(updateList)
            multiCarouselView.safeNotifyDataSetChanged()

        }

        override fun onEnd() {

            GCPLog.info(TAG_ANIMATOR, "SwapItemAboveAnim end")
            nextView?.let { updateItemView(it, true) }

            multiCarouselView.setIsInitItemByStackClose(false)
            multiCarouselView.carouselAdapter?.setItems(updateList, focusIndex)
            multiCarouselView.safeNotifyDataSetChanged()

            this@CarouselAnimator.animateType = AnimateType.NONE
            nextView?.let { updateItemView(it, false) }
            currentView?.let { updateItemView(it, false) }
            listener?.onAnimationEnd(animateType)

        }
    }

    /**
     * The current view gets the scale-down slide animators and the next view gets the slide-out
     * animators, both sized by baseY.
     */
    inner class SwapBelowAnimation(
        private val currentList: List<CardStackItem>,
        private val updateList: List<CardStackItem>,
        private val focusIndex: Int
    ) : CarouselAnimation(AnimateType.SWAP_BELOW) {
        private var nextView: View? = null
        private var currentView: View? = null

        override fun createAnimatorSet(carouselViewAdapter: GroupViewAdapter): AnimatorSet? {
            val currentIndex = carouselViewAdapter.getSelectedIndex()
            val nextIndex = carouselViewAdapter.getNextIndex(currentIndex)

            currentView = findItemViewAt(currentIndex)
            nextView = findItemViewAt(nextIndex)

            val animators = ArrayList<AnimatorSet>()
            val baseY = multiCarouselView.height.toFloat() - itemOffset

            currentView?.let { view ->
                animators.addAll(
                    CarouselAnimations.createScaleDownSlideAnimators(
                        view,
                        baseY
                    )
                )
            }

            nextView?.let { view ->
                animators.addAll(CarouselAnimations.createSlideOutAnimators(view, baseY))
            }

            val selectedItem = carouselViewAdapter.getItem(nextIndex)
            return this@CarouselAnimator.createAnimatorSet(animators, selectedItem, SHOW_RATIO_SWAP_BELOW)
        }

        override fun onStart() {

            GCPLog.info(TAG_ANIMATOR, "SwapItemBelowAnim start")
            multiCarouselView.indicator?.setPositionAndSize(
                focusIndex,
                updateList.size,
                updateList.size
            )
            listener?.onAnimationStart(animateType)

            updateStackItem(true)

            multiCarouselView.setIsInitItemByStackClose(false)
            multiCarouselView.carouselAdapter?.setItems(currentList, 0)
            multiCarouselView.carouselAdapter?.setExtraItems(updateList)
            multiCarouselView.safeNotifyDataSetChanged()

        }

        override fun onEnd() {

            GCPLog.info(TAG_ANIMATOR, "SwapItemBelowAnim end")
            nextView?.let { updateItemView(it, true) }

            multiCarouselView.setIsInitItemByStackClose(false)
            multiCarouselView.carouselAdapter?.setItems(updateList, focusIndex)
            multiCarouselView.safeNotifyDataSetChanged()

            this@CarouselAnimator.animateType = AnimateType.NONE
            nextView?.let { updateItemView(it, false) }
            currentView?.let { updateItemView(it, false) }
            listener?.onAnimationEnd(animateType)

        }
    }

    /**
     * It has no motion: the final list is applied directly in onStart, and the null animator set
     * makes AnimationRunnable take its end path at once, or park the animation while refreshable
     * is false.
     */
    inner class SilentUpdateAnimation(
        private val itemList: List<CardStackItem>,
        private val focusIndex: Int
    ) : CarouselAnimation(AnimateType.SILENT_UPDATE) {
        private var differentIndex: Int? = null

        override fun createAnimatorSet(carouselViewAdapter: GroupViewAdapter): AnimatorSet? = null

        override fun onStart() {


            GCPLog.info(TAG_ANIMATOR, "silenceUpdateAll start")
            // With no adapter it returns before the listener start callback, but the posted
            // runnable still reaches onEnd.
            val adapter = multiCarouselView.carouselAdapter ?: return
            // The first index where the adapter's list and the new list differ is used as the
            // indicator's second argument. Equal lists fall back to focusIndex.
            differentIndex = findFirstDifferentIndex(adapter.getItems(), itemList)

            if (differentIndex != null) {
                multiCarouselView.indicator?.setPositionAndSize(
                    focusIndex,
                    differentIndex!!,
                    itemList.size
                )
            } else {
                multiCarouselView.indicator?.setPositionAndSize(focusIndex, focusIndex, itemList.size)
            }

            listener?.onAnimationStart(animateType)
            updateStackItem(true)

            multiCarouselView.setIsInitItemByStackClose(false)
            adapter.setItems(itemList, focusIndex)
            // Both the items and the extra items get the final list, because no temporary two-item
            // list is needed.
            adapter.setExtraItems(itemList)
            multiCarouselView.safeNotifyDataSetChanged()
        }

        override fun onEnd() {

            GCPLog.info(TAG_ANIMATOR, "silenceUpdateAll end")
            this@CarouselAnimator.animateType = AnimateType.NONE

            // Only the stack item's frame callback is reset. No list change is needed, because
            // onStart already applied the final list.
            updateStackItem(false)
            listener?.onAnimationEnd(animateType)

        }
    }

    /**
     * The delayed message stays queued until an animator ends again or refreshable becomes true,
     * either of which removes it.
     */
    private fun sendTimeoutMessage() {
        obtainTimeoutHandler().sendEmptyMessageDelayed(MSG_TIMEOUT, ANIMATION_TIMEOUT_MS)
    }

    /**
     * onStart runs synchronously in executeAnimation and createAnimatorSet runs in the posted
     * runnable. onEnd runs when the set finishes or is null, or later from setRefreshable or
     * removeRunningAnimation. A null set means the animation has no motion.
     */
    abstract class CarouselAnimation(val animateType: AnimateType) {
        /**
         * Kept so removeRunningAnimation can remove the posted runnable with removeCallbacks.
         */
        var runnable: Runnable? = null
        var pending = false

        abstract fun createAnimatorSet(carouselViewAdapter: GroupViewAdapter): AnimatorSet?

        abstract fun onStart()

        abstract fun onEnd()
    }

    inner class AnimationRunnable(
        private val carouselAnimation: CarouselAnimation,
        private val carouselViewAdapter: GroupViewAdapter
    ) : Runnable {
        override fun run() {
            GCPLog.info(TAG_ANIMATOR, "${carouselAnimation.animateType} run at ${this@CarouselAnimator}")
            // Cleared first, so that removeRunningAnimation does not call onEnd for an animation
            // that has already started running.
            carouselAnimation.pending = false
            // Layout is disabled for the whole animation and re-enabled only just before onEnd,
            // either here or in setRefreshable.
            carouselLayoutManager.setDisableLayoutForAnim(true)
            val set = carouselAnimation.createAnimatorSet(carouselViewAdapter)
                ?.apply {
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animator: Animator) {
                            TracePrintUtil.asyncTraceBegin(TracePrintUtil.TraceType.GCP_VIEW_ANIMATION_CAROUSEL)
                        }

                        override fun onAnimationEnd(animator: Animator) {
                            TracePrintUtil.asyncTraceEnd(TracePrintUtil.TraceType.GCP_VIEW_ANIMATION_CAROUSEL)

                            GCPLog.debug(TAG_ANIMATOR, "${carouselAnimation.animateType} complete")
                            // Any earlier timeout is removed before a new one may be sent, so at
                            // most one MSG_TIMEOUT is queued.
                            obtainTimeoutHandler().removeMessages(MSG_TIMEOUT)
                            if (!refreshable) {
                                pendingAnimation = carouselAnimation
                                sendTimeoutMessage()
                            } else {
                                carouselLayoutManager.setDisableLayoutForAnim(false)
                                carouselAnimation.onEnd()
                                currentAnimation = null
                                pendingAnimation = null
                            }
                        }

                        // Only logs the cancel; an Android animator also calls onAnimationEnd
                        // after cancelling, so the end path still runs.
                        override fun onAnimationCancel(animator: Animator) {
                            GCPLog.error(TAG_ANIMATOR, "${carouselAnimation.animateType} onAnimationCancel")
                        }

                        override fun onAnimationRepeat(animator: Animator) {}
                    })
                    start()
                }
            // Mirrors the animator end path for animations with no motion; the existing comments
            // below describe each branch.
            if (set == null) {
                GCPLog.info(TAG_ANIMATOR, "${carouselAnimation.animateType} is empty")
                obtainTimeoutHandler().removeMessages(MSG_TIMEOUT)

                if (!refreshable) {
                    // refresh is prevented, set animation to `pendingAnimation` and send Timeout Message
                    pendingAnimation = carouselAnimation
                    sendTimeoutMessage()
                } else {
                    // refresh is permitted, run immediately
                    carouselLayoutManager.setDisableLayoutForAnim(false)
                    carouselAnimation.onEnd()
                    currentAnimation = null
                    pendingAnimation = null
                }
            }
        }
    }

}
