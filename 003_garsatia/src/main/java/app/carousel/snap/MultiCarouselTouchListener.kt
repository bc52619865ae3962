package app.carousel.snap

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import garsatia.appplugin.groupcard.widget.carousel.MultiCarouselView

/**
 * Handles touch events for carousel views inside a RecyclerView.
 * Intercepts touch if the view is in carousel mode.
 */
class MultiCarouselTouchListener
    : RecyclerView.OnItemTouchListener {

    var carouselView: MultiCarouselView? = null

    /**
     * Intercepts touch events if in carousel mode.
     */
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        // Returning true makes the parent RecyclerView take the whole gesture from its children
        // while carousel mode is on.
        return carouselView?.isCarouselViewMode == true
    }

    /**
     * Handles touch events. Currently no-op.
     */
    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        // No custom touch handling logic.
    }

    /**
     * Responds to disallowIntercept requests. No-op.
     */
    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        // No interaction needed.
    }

    /**
     * Attaches the listener to the given carousel view.
     */
    fun attachCarouselView(recyclerView: MultiCarouselView) {
        // Re-attaching the same view is skipped so the listener is not added twice.
        if (carouselView == recyclerView) return
        carouselView?.removeOnItemTouchListener(this)
        carouselView = recyclerView
        // The listener is moved from the previous view to the new one.
        carouselView?.addOnItemTouchListener(this)
    }
}
