/*
 * Runs after a height animation to return the proxy's RecyclerView to WRAP_CONTENT sizing. It
 * changes the height only if the layout params still hold targetHeight, so a height set by a later
 * change is left alone.
 */
package com.garsatia.teltavel.calendarui.adapter

import android.util.Log
import android.view.ViewGroup
import app.log.AppLogger

/**
 * 恢复 WRAP_CONTENT 的 Runnable
 */
class RestoreWrapContentRunnable(
    private val proxy: CalendarViewProxy,
    private val targetHeight: Int
) : Runnable {
    override fun run() {
        proxy.apply {
            val lp = recyclerView.layoutParams
            // 只有当高度仍然是目标高度时才恢复（避免在动画还在进行时就恢复）
            if (lp.height == targetHeight) {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                // Reassigning layoutParams makes the view lay out again with the new height;
                // editing lp alone would not.
                recyclerView.layoutParams = lp

                // 添加日志：恢复 WRAP_CONTENT
                if (AppLogger.logcatPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
                    AppLogger.debug(
                        TAG, "updateListAndMoreState: restored WRAP_CONTENT after animation",
                        false, "", false, 1, false, null
                    )
                }
            }
        }
    }

    private companion object {
        private const val TAG = "CalendarViewProxy"
    }
}
