/*
 * Drives carousel scrolling with a spring whose values are negated, truncated to Int and handed to
 * the layout manager's scrollByDelta.
 */
package app.carousel.snap

import androidx.dynamicanimation.animation.SpringAnimation
import garsatia.appplugin.groupcard.widget.carousel.CarouselLayoutManager

class CarouselSpringAnimator(
    private val layoutManager: CarouselLayoutManager,
) : SpringAnimator() {

    override fun createAnimation(): SpringAnimation {
        val springForce = springForce(response = 0.1f, bounce = 0.0f)
        return SpringAnimation(this, property).setSpring(springForce)
    }

    override fun reset() {
        animation.cancel()
        animation.setStartValue(0.0f)
        super.reset()
    }

    override fun onScroll(position: Float) {
        // toInt truncates toward zero, so 2.7f scrolls by -2 and the fraction is not carried to
        // the next call.
        layoutManager.scrollByDelta(-position.toInt())
    }
}
