package util

import android.os.SystemClock
import android.view.View

/**
 * Click listeners that take one click at a time: a click that follows the last one by less than
 * [MIN_CLICK_INTERVAL] ms is dropped, so a quick double tap opens one page, not two.
 */
object SingleClickGuard {
    private const val MIN_CLICK_INTERVAL = 500L

    @Volatile
    internal var lastClickTime = 0L

    fun setOnSingleClickListener(view: View, interval: Long = MIN_CLICK_INTERVAL, block: (View) -> Unit) {
        view.setOnClickListener { clicked ->
            val now = SystemClock.elapsedRealtime()
            if (now - lastClickTime >= interval) {
                lastClickTime = now
                block(clicked)
            }
        }
    }
}

/** Gets the single-click guard ready for newly built views. */
object SingleClickReset {
    /** Forgets the last click, so the first click on a newly built view is always taken. */
    fun prepare() {
        SingleClickGuard.lastClickTime = 0L
    }
}
