package app.carousel.snap

import p0.c_2
import p0.d_2
import garsatia.appplugin.groupcard.widget.carousel.CarouselLayoutManager

class CarouselSpringAnimator(
    private val layoutManager: CarouselLayoutManager,
) : SpringAnimator() {

    override fun createAnimation(): c_2 {
        val springForce = d_2().d(0.0f).g(0.1f)
        return c_2(this, property).y(springForce)
    }

    /**
     * The animation is stopped and zeroed before super.reset().
     */
    override fun reset() {
        animation.w()
        animation.n(0.0f)
        super.reset()
    }

    override fun onScroll(position: Float) {
        // The sign is flipped, so a positive position scrolls the layout in the negative
        // direction.
        layoutManager.scrollByDelta(-position.toInt())
    }
}
