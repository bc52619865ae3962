/*
 * Shows calendar events in a RecyclerView, with a more button that limits the list to five rows
 * and an optional suggestion block below it. refreshViewData picks today's or tomorrow's events,
 * records in bizItem.extra whether the card ends with the more button, then switches to the main
 * thread. There, updateListAndMoreState diffs the adapter's list in place and animates the list
 * height, and initSuggestView fills or hides suggestView. showMore, isExpanded and
 * originalDataList hold the last update's state. toggleRows and the height animation read that
 * state later, so they depend on refresh having run first.
 */
package com.garsatia.teltavel.calendarui.adapter

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import calendar.CalendarData
import calendar.CalendarEvent
import calendar.SuggestEventEntity
import app.calendar.CalendarDataClient
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.oplus.pantanal.ums.R
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.foundation.model.NormalBizItemV2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.AppLogger
import refresh.CalendarDataRefresher
import refresh.CalendarRefreshRequest

/**
 * RecyclerView代理类，负责接收数据并进行处理和展示。
 *
 */
class CalendarViewProxy(internal val recyclerView: RecyclerView, internal val client: CalendarDataClient) :
    CalendarDataRefresher {

    companion object {
        private const val CARD_VIEW_TAG = "CalendarViewProxy"
        private const val ADAPTER_TAG = "CalendarAdapter"

        /**
         * The container is shown only when there are more than five events; a null list hides it.
         * The label and checked state follow expanded. Either view may be missing from rootView,
         * and each is then skipped.
         */
        fun updateMoreButton(rootView: View, events: List<*>?, expanded: Boolean) {
            val moreButtonContainer = rootView.findViewById<View>(R.id.calendar_more_container)
            val moreButton = rootView.findViewById<CheckedTextView>(R.id.more_content)

            val shouldShow = events != null && events.size > 5
            moreButtonContainer?.visibility = if (shouldShow) View.VISIBLE else View.GONE

            moreButton?.let {
                it.text = if (expanded) {
                    rootView.context.getString(R.string.calendar_more_status_collapse)
                } else {
                    rootView.context.getString(R.string.calendar_more_status_expand)
                }
                it.isChecked = expanded
            }
        }
    }

    /**
     * The proxy mutates adapter.items directly and then sends the matching notify call itself.
     */
    val adapter = CalendarAdapter()

    /**
     * Whether the last update had more than five events.
     */
    private var showMore = false
    /**
     * Whether all rows are shown, not just the first five. An update forces it back to false when
     * the more threshold is crossed while expanded.
     */
    internal var isExpanded = false
    /**
     * The full, untruncated event list from the last update. toggleRows appends from it, and
     * initSuggestView uses it to tell whether any events exist.
     */
    internal val originalDataList = mutableListOf<CalendarEvent>()
    /** The list's height before the more button expanded it, which a collapse animates back to. */
    internal var originalCardHeight = 0
    private var pendingPosition = 0
    /**
     * Dismissed and cleared at the end of every initSuggestView call.
     */
    internal var bottomSheetDialog: COUIBottomSheetDialogFragment? = null
    /**
     * When null, initSuggestView returns at once and no suggestion content is touched.
     */
    internal var suggestView: View? = null
    /**
     * Only one height animation runs at a time: starting a new one, or a new update, cancels the
     * previous one.
     */
    internal var heightAnimator: ValueAnimator? = null
    init {
        // Item interactions from the adapter go straight to the data client.
        adapter.itemListener = client
    }

    /**
     * 处理日历刷新请求的主要方法
     * 根据请求中的子业务类型（今日/明日）更新相应的日历事件列表
     *
     * 该方法会根据请求类型更新 展示的日历内容
     *
     * @param request 日历刷新请求，包含子业务类型和服务信息
     * @param bizItem 业务数据项，包含需要更新的数据
     * @return 刷新是否成功
     */
    override suspend fun refreshViewData(
        request: CalendarRefreshRequest,
        bizItem: NormalBizItemV2,
    ): Boolean {
        // Stays null for any sub-business type other than today or tomorrow, and when the source
        // data is not CalendarData.
        var updateData: List<CalendarEvent>?
        if (AppLogger.logPrinter.shouldPrint(Log.DEBUG, CARD_VIEW_TAG)) {
            AppLogger.logDebug(
                CARD_VIEW_TAG,
                "refreshViewData: $request bizSourceData: ${request.bizSourceData} bizItem.extra${bizItem.extra} "
            )
        }
        (request.bizSourceData?.data as? CalendarData).let { data ->
            updateData = when (request.subBizType) {
                BriefSubBizType.CALENDAR_TODAY -> {
                    data?.todayEvents
                }

                BriefSubBizType.CALENDAR_TOMORROW -> {
                    data?.tomorrowEvents
                }

                else -> null
            }
            // A missing or non-Boolean showSuggest extra counts as false.
            val suggest = request.serviceInfo?.extras?.get("showSuggest") as? Boolean ?: false
            val suggestEvents = data?.suggestEvents
            
            // 判断日程视图是否以更多按钮结尾：
            // 不展示逐条建议、当前数据超过5条且没有建议日程时以更多按钮结尾
            val largeMoreDateSet = updateData?.size?.let { it > 5 } ?: false
            // Example: 7 events, showSuggest false and no suggestEvents gives true. With 5 events,
            // or with any suggestion present, it gives false.
            val isEndWithMore = !suggest && largeMoreDateSet && suggestEvents.isNullOrEmpty()
            
            // The extras are copied into a new mutable map and then reassigned, so a missing extra
            // map becomes a one-entry map.
            val updatedExtra = bizItem.extra.orEmpty().toMutableMap().apply {
                put("calendarEndWithMore", isEndWithMore)
            }
            bizItem.extra = updatedExtra

            if (AppLogger.logPrinter.shouldPrint(Log.INFO, CARD_VIEW_TAG)) {
                AppLogger.logInfo(
                    CARD_VIEW_TAG,
                    "checkAndSetCalendarEndWithMore: subBizType: ${bizItem.subBizType} " +
                            "isEndWithMore: $isEndWithMore " +
                            "日程视图以更多按钮结尾， " + "bizItem.extras中"
                )
            }
            
        }
        // All adapter, layout and view changes below happen on the main thread.
        withContext(Dispatchers.Main) {
            val showSuggest = request.serviceInfo?.extras?.get("showSuggest") == true
            // With no events and no suggestion, the list and suggestion view keep their previous
            // content. With showSuggest true and no events, the list is cleared.
            if (updateData.isNullOrEmpty() && !showSuggest) {
                return@withContext
            } else {
                updateListAndMoreState(request, updateData ?: emptyList())
            }
            // Passing null when suggestions are off makes initSuggestView hide the suggestion
            // block.
            val suggestEvents = if (showSuggest) {
                (request.bizSourceData?.data as? CalendarData)?.suggestEvents
            } else {
                null
            }
            suggestView?.let { initSuggestView(it.context, suggestEvents) }
        }
        // Reports success on every path, including the early return above.
        return true
    }

    /**
     * 更新RecyclerView数据列表，基于DiffUtil进行高效更新
     * 解决剩余0-5个数据时的复杂情况，支持动画化更新和高度变化
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun updateListAndMoreState(
        request: CalendarRefreshRequest,
        newData: List<CalendarEvent>
    ) {


        // 取消之前的高度动画
        heightAnimator?.cancel()

        if (AppLogger.logPrinter.shouldPrint(Log.DEBUG, CARD_VIEW_TAG)) {
            AppLogger.logDebug(
                CARD_VIEW_TAG,
                "refreshViewData:calculateAndUpdateMoreState  newData.size=${newData.size}, originalDataList.size=${originalDataList.toList().size}, showMore=${showMore}, isExpanded=$isExpanded"
            )
        }

        // 记录更新前的状态
        val previousShowMore = showMore
        // These previous values are captured before any field changes. They are what the deferred
        // height calculation compares against.
        val previousExpanded = isExpanded

        // 计算新状态
        val newShowMore = newData.size > 5

        // 如果更多状态发生变化且之前是展开状态，自动关闭展开
        val newExpanded = if (previousShowMore != newShowMore && previousExpanded) {
            // Example: the list was expanded with 8 events and now gets 4. newShowMore changes to
            // false, so the list drops out of expanded mode.
            false
        } else {
            // Otherwise the current expansion is kept.
            this.isExpanded
        }

        // 根据展开状态确定显示的数据
        val displayData = if (newExpanded || !newShowMore) {
            newData
        } else {
            // Safe because this branch only runs when newData has more than five items; a
            // collapsed list of 8 shows items 0 to 4.
            newData.subList(0, 5)
        }

        // 1. 在更新任何数据前，先固定 RecyclerView 的当前高度
        // 这样可以防止在数据更新过程中，RecyclerView 的高度过早地发生变化
        val oldHeight = recyclerView.height
        val layoutParams = recyclerView.layoutParams
        val shouldFixHeight = oldHeight > 0
        // Before the first layout the height is 0. The list is then not pinned, and -1 is passed
        // on as the starting height.
        val fixedHeight = if (shouldFixHeight) oldHeight else -1

        if (AppLogger.logPrinter.shouldPrint(Log.DEBUG, CARD_VIEW_TAG)) {
            AppLogger.logDebug(
                CARD_VIEW_TAG,
                "updateListAndMoreState:  recyclerView.height ${recyclerView.height} fixed height to $fixedHeight to prevent premature height change"
            )
        }

        if (shouldFixHeight) {
            // Pinning the height keeps the card from jumping as rows are added or removed, before
            // the animation takes over.
            layoutParams.height = fixedHeight
            recyclerView.layoutParams = layoutParams
        }

        // 使用DiffUtil更新数据列表
        val currentList = adapter.items
        if (AppLogger.logPrinter.shouldPrint(Log.DEBUG, ADAPTER_TAG)) {
            AppLogger.logDebug(
                ADAPTER_TAG,
                "updateWithDiffUtil: currentList$currentList, newList$displayData"
            )
        }
        if (displayData.isNotEmpty()) {
            if (currentList.isEmpty()) {
                // 当前列表为空时直接插入全部数据
                currentList.addAll(displayData)
                // An empty list needs no diff; a plain range insert animates every row in.
                adapter.notifyItemRangeInserted(0, displayData.size)
                if (AppLogger.logPrinter.shouldPrint(Log.DEBUG, ADAPTER_TAG)) {
                    AppLogger.logDebug(
                        ADAPTER_TAG,
                        "updateWithDiffUtil: inserted all items (size=${displayData.size})"
                    )
                }
            } else {
                // The old contents are copied first because currentList is cleared and refilled
                // next, before the diff is calculated.
                val diffCallback = CalendarDiffCallback(currentList.toList(), displayData)
        
        
                // 更新数据
                currentList.clear()
                currentList.addAll(displayData)
                // 应用更新到Adapter
                val diffResult = DiffUtil.calculateDiff(diffCallback, false)
                diffResult.dispatchUpdatesTo(adapter)

                if (AppLogger.logPrinter.shouldPrint(Log.DEBUG, ADAPTER_TAG)) {
                    AppLogger.logDebug(
                        ADAPTER_TAG,
                        "updateWithDiffUtil: applied diff updates (oldSize=${diffCallback.oldList.size}, newSize=${diffCallback.newList.size})"
                    )
                }
            }
        } else if (currentList.isNotEmpty()) {
            // 新数据为空时清空当前列表
            val oldSize = currentList.size
            currentList.clear()
            // An empty new list with a non-empty old one removes every row in one range
            // notification.
            adapter.notifyItemRangeRemoved(0, oldSize)
            if (AppLogger.logPrinter.shouldPrint(Log.DEBUG, ADAPTER_TAG)) {
                AppLogger.logDebug(
                    ADAPTER_TAG,
                    "updateWithDiffUtil: cleared all items (oldSize=$oldSize)"
                )
            }
        }




        // 高度处理
        val parent = recyclerView.parent as? ViewGroup
        // Deferred so the target height is measured after the notify calls above have been queued
        // for layout. The block captures local values, so the field updates below do not change
        // what it uses.
        recyclerView.post {
            val finalDynamicHeight = calculateDynamicHeight(
                previousShowMore,
                newShowMore,
                parent,
                shouldFixHeight,
                this,
                newData,
                newExpanded,
                previousExpanded,
                displayData,
                fixedHeight
            )

            // 如果需要进行动画，则启动高度变化动画
            if (fixedHeight != finalDynamicHeight) {
                if (AppLogger.logPrinter.shouldPrint(Log.DEBUG, CARD_VIEW_TAG)) {
                    AppLogger.logDebug(
                        CARD_VIEW_TAG,
                        "updateListAndMoreState: scheduling animation from ${fixedHeight} to ${finalDynamicHeight} after layout completion"
                    )
                }

                // 添加动画执行前的日志
                if (AppLogger.logPrinter.shouldPrint(Log.INFO, CARD_VIEW_TAG)) {
                    AppLogger.logInfo(
                        CARD_VIEW_TAG,
                        "Fixed height .Now starting height animation ${
                            if (previousShowMore)"collapse" else "expand"
                        } animation. Starting animation from ${fixedHeight}px to ${finalDynamicHeight}px."
                    )
                }

                // The end action here only logs.
                startHeightAnimation(recyclerView, fixedHeight, finalDynamicHeight) {
                    if (AppLogger.logPrinter.shouldPrint(Log.INFO, CARD_VIEW_TAG)) {
                        AppLogger.logInfo(
                            CARD_VIEW_TAG,
                            "Animation completed. Restored to WRAP_CONTENT mode."
                        )
                    }
                }
            } else {
                if (AppLogger.logPrinter.shouldPrint(Log.DEBUG, CARD_VIEW_TAG)) {
                    AppLogger.logDebug(
                        CARD_VIEW_TAG,
                        "updateListAndMoreState: no height animation needed, keeping fixed height $fixedHeight"
                    )
                }
            }
        }

        // 最后再更新内部状态变量
        showMore = newShowMore
        isExpanded = newExpanded

        // 更新原始数据列表
        originalDataList.clear()
        // The full list is kept, even when only five rows are displayed, so expanding can append
        // the rest.
        originalDataList.addAll(newData)
        if (AppLogger.logPrinter.shouldPrint(Log.DEBUG, CARD_VIEW_TAG)) {
            AppLogger.logDebug(
                CARD_VIEW_TAG,
                "refreshViewData: newData.size=${newData.size}, currentDisplayList.size=${adapter.items.size}, showMore=${showMore}, isExpanded=$isExpanded"
            )
        }
    }


    /**
     * The more button's toggle: expanding pins the list at its saved height, adds the events past the
     * first five and grows the list to them (a collapse drops them through CardRepoLogSupplier's kind 1).
     */
    internal fun toggleRows(expand: Boolean) {
        // Called with false, this method does nothing.
        val items = adapter.items
        if (expand) {
            // Example: 8 events with 5 shown gives a rest of the 3 events at positions 5 to 7.
            val rest = originalDataList.drop(items.size)
            // A list not laid out yet (no height saved) is not pinned and grows without an animation.
            val pinned = originalCardHeight > 0
            // The list is pinned to the saved collapsed height, so the new rows do not make it
            // grow at once.
            if (pinned) recyclerView.layoutParams = recyclerView.layoutParams.apply { height = originalCardHeight }
            items.addAll(rest)
            // The insert starts where the old list ended: 8 minus 3 gives position 5, with a count
            // of 3.
            adapter.notifyItemRangeInserted(items.size - rest.size, rest.size)
            recyclerView.post {
                val parent = recyclerView.parent as? ViewGroup
                // The arguments describe a change from collapsed to expanded, with all of
                // originalDataList now displayed.
                val height = calculateDynamicHeight(true, true, parent, pinned, this, originalDataList, true, false, items, originalCardHeight)
                if (height != originalCardHeight) startHeightAnimation(recyclerView, originalCardHeight, height) {}
            }
        }
    }

    internal fun startHeightAnimation(recyclerView: RecyclerView, fromHeight: Int, toHeight: Int, endAction: () -> Any?) {
        if (AppLogger.logPrinter.shouldPrint(Log.DEBUG, CARD_VIEW_TAG)) {
            AppLogger.logDebug(CARD_VIEW_TAG, "startHeightAnimation: fromHeight=$fromHeight toHeight=$toHeight ")
        }
        // 取消之前的动画
        heightAnimator?.cancel()

        heightAnimator = ValueAnimator.ofInt(fromHeight, toHeight).apply {
            duration = 500L // 动画持续时间 500ms
            // The curve starts fast and eases out at the end.
            interpolator = PathInterpolator(0.4f, 0.0f, 0.2f, 1.0f) // Material Design 推荐的缓动曲线

            // Each frame writes the animated value into the layout params. Reassigning the params
            // makes the list re-layout at that height.
            addUpdateListener { animator ->
                val animatedValue = animator.animatedValue as Int
                val layoutParams = recyclerView.layoutParams
                layoutParams.height = animatedValue
                recyclerView.layoutParams = layoutParams
            }

            addListener(object : Animator.AnimatorListener { // 添加动画监听器以处理动画开始和结束事件
                override fun onAnimationStart(animation: Animator) {
                    if (AppLogger.logPrinter.shouldPrint(Log.DEBUG, CARD_VIEW_TAG)) {
                        AppLogger.logDebug(CARD_VIEW_TAG, "Height animation started: from $fromHeight to $toHeight")
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (AppLogger.logPrinter.shouldPrint(Log.DEBUG, CARD_VIEW_TAG)) {
                        AppLogger.logDebug(CARD_VIEW_TAG, "Height animation completed: from $fromHeight to $toHeight")
                    }

                    // 动画结束后，如果是折叠操作，则改为WRAP_CONTENT
                    if (fromHeight > toHeight) {
                        val layoutParams = recyclerView.layoutParams
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        recyclerView.layoutParams = layoutParams
                        if (AppLogger.logPrinter.shouldPrint(Log.DEBUG, CARD_VIEW_TAG)) {
                            AppLogger.logDebug(CARD_VIEW_TAG, "Fixed height .Now starting collapse animation. ")
                        }
                    }
                    // Runs for both shrinks and grows, and also after a cancel.
                    endAction.invoke()
                }

                override fun onAnimationCancel(animation: Animator) {
                    if (AppLogger.logPrinter.shouldPrint(Log.DEBUG, CARD_VIEW_TAG)) {
                        AppLogger.logDebug(CARD_VIEW_TAG, "Height animation cancelled")
                    }
                }

                override fun onAnimationRepeat(animation: Animator) {
                    // 不需要处理重复事件
                }
            })
            start()
        }
    }

    @SuppressLint("StringFormatInvalid")
    private fun initSuggestView(context: Context, suggestTasks: List<SuggestEventEntity>?) {
        // With no suggestion container there is nothing to show or hide, and any open panel is
        // left open.
        val suggestContainer = suggestView ?: return

        if (!suggestTasks.isNullOrEmpty()) {
            if (AppLogger.logPrinter.shouldPrint(Log.DEBUG, CARD_VIEW_TAG)) {
                AppLogger.logDebug(
                    CARD_VIEW_TAG,
                    "initSuggestView: suggestTasks=$suggestTasks"
                )
            }
            // 有逐条建议时才显示并填充内容
            suggestContainer.findViewById<View>(R.id.suggest_content)!!.visibility = View.VISIBLE
            val suggestTitle = suggestContainer.findViewById<TextView>(R.id.suggest_main_title)!!
            val suggestContent = suggestContainer.findViewById<TextView>(R.id.suggest_subtitle)!!

            // 设置标题和建议数量（从string里取模板）
            val format = context.getString(R.string.suggest_main_title, suggestTasks.size)
            suggestTitle.text = format

            // 设置建议内容（用顿号连接）
            val suggestTexts = suggestTasks.joinToString("、") { it.category.orEmpty() }
            suggestContent.text = suggestTexts

            // The click opens the panel of the suggestions.
            suggestContainer.setOnClickListener(SuggestClickListener(this, suggestTasks))
            val layoutParams =  suggestContainer.layoutParams as? LinearLayout.LayoutParams
            layoutParams?.let {
                // 1. 是否有日程内容(title)？
                val hasEvents = originalDataList.isNotEmpty()

                // 2. 没有日程，则逐条建议与上方外边距0dp
                if (!hasEvents) {
                    it.topMargin = 0
                } else {
                    // 3. 有日程时，判断是否折叠
                    if (!showMore) {
                        it.topMargin = context.resources.getDimensionPixelOffset(R.dimen.card_margin_top)
                    } else {
                        it.topMargin = context.resources.getDimensionPixelOffset(R.dimen.card_margin_bottom)
                    }
                }
            }
            // 修改外边距后重新布局
            suggestContainer.requestLayout()
        } else {
            if (AppLogger.logPrinter.shouldPrint(Log.INFO, CARD_VIEW_TAG)) {
                AppLogger.logInfo(
                    CARD_VIEW_TAG,
                    "initSuggestView: no suggest"
                )
            }
            // 没有逐条建议时隐藏逐条建议内容和点击事件
            suggestContainer.findViewById<View>(R.id.suggest_content)!!.visibility = View.GONE
            suggestContainer.setOnClickListener(null)

            val layoutParams =  suggestContainer.layoutParams as? LinearLayout.LayoutParams
            layoutParams?.let {
                it.topMargin = 0
                suggestContainer.requestLayout()
            }
        }
        // 关闭并重置展开面板
        bottomSheetDialog?.dismiss()
        bottomSheetDialog = null
    }

}
