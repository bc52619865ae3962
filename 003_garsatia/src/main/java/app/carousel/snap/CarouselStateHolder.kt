package app.carousel.snap

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * The carousel's touch state: whether a fling drives its scroll (a finger landing on it takes the
 * scroll back), and whether a second finger is down, which holds the scroll.
 */
class CarouselStateHolder {
    @Volatile
    private var active = false

    @Volatile
    private var multiTouch = false

    fun setActive(active: Boolean) {
        this.active = active
    }

    fun isActive(): Boolean = active

    fun onTouchEvent(rv: RecyclerView, e: MotionEvent?) {
        when (e?.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                if (active) {
                    rv.stopScroll()
                    active = false
                }
                multiTouch = false
            }
            MotionEvent.ACTION_POINTER_DOWN -> multiTouch = true
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> multiTouch = false
        }
    }

    fun canScroll(): Boolean = !multiTouch
}
