/*
 * Finishes a suggestion-list update for CalendarViewProxy. When the show-more state differs from
 * before, it refreshes the more button in container, if there is one, and logs the old and new
 * states. When the update was animated, it schedules RestoreWrapContentRunnable so the list height
 * can return to WRAP_CONTENT.
 */
package com.garsatia.teltavel.calendarui.adapter

import android.util.Log
import android.view.ViewGroup
import app.log.AppLogger
import calendar.SuggestEventEntity

class SuggestDiffRunnable(private val wasShowMore: Boolean, private val showMore: Boolean, private val container: ViewGroup?, private val animate: Boolean, private val proxy: CalendarViewProxy, private val newData: List<SuggestEventEntity>, private val isExpanded: Boolean, private val wasExpanded: Boolean, private val displayData: List<SuggestEventEntity>, private val targetHeight: Int) : Runnable {

    override fun run() {
        //只有更多状态不同才更新
        proxy.run {
            if (wasShowMore != showMore) {

                container?.let { c ->
                    CalendarViewProxy.updateMoreButton(c, newData, isExpanded)
                }

                // 添加日志：记录更多按钮状态变化
                if (AppLogger.logcatPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
                    AppLogger.debug(
                        TAG,
                        "updateListAndMoreState: state changed - showMore: $wasShowMore->$showMore, isExpanded: $wasExpanded->$isExpanded, newData.size=${newData.size}, displayData.size=${displayData.size}",
                        false, "", false, 1, false, null
                    )
                }
            }

            if (animate) {
                // The restore runs 200 ms later through the RecyclerView's message queue and does
                // nothing if the height no longer equals targetHeight.
                recyclerView.postDelayed(RestoreWrapContentRunnable(proxy, targetHeight), 200)
            }
        }
    }

    private companion object {
        private const val TAG = "CalendarViewProxy"
    }
}
