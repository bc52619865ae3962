/*
 * Turns spring values into RecyclerView scrolling by treating each value as an absolute position
 * and scrolling by the whole-pixel change since the previous one. The leftover fraction is kept
 * for the next step, and reset zeroes this progress so a new run starts at 0.
 */
package app.carousel.snap

import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.roundToInt
import androidx.dynamicanimation.animation.SpringAnimation

class RecyclerScrollAnimator(private val recyclerView: RecyclerView) : SpringAnimator() {
    private var scrollState = 0f
    private var lastPosition = 0f
    private var totalScrolled = 0f
    private var remainder = 0f

    override fun setScrollState(state: Int) {
        super.setScrollState(state)
        scrollState = state.toFloat()
    }

    override fun createAnimation(): SpringAnimation {
        val springForce = springForce(response = 0.45f, bounce = 0.0f)
        return SpringAnimation(this, property).setSpring(springForce)
    }

    override fun reset() {
        super.reset()
        animation.setStartValue(0.0f)
        lastPosition = 0f
        remainder = 0f
        totalScrolled = 0f
    }

    override fun onScroll(position: Float) {
        // Carry the fractional part over so rounding does not lose distance.
        val delta = position - lastPosition + remainder
        // Positions 1.4 then 2.6: the first delta 1.4 scrolls 1 and keeps 0.4, and the second
        // delta 1.2 + 0.4 = 1.6 scrolls 2 and keeps -0.4.
        val scrollBy = delta.roundToInt()
        remainder = delta - scrollBy
        lastPosition = position
        totalScrolled += scrollBy.toFloat()
        if (abs(scrollBy) > 0) {
            recyclerView.scrollBy(0, scrollBy)
        }
    }
}
