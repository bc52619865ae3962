/*
 * Hands out a new CarouselStateHolder on each invoke, as a Function0 usable wherever a factory or
 * lazy initializer is expected.
 */
package garsatia.appplugin.groupcard.widget.carousel

import app.carousel.snap.CarouselStateHolder

object CarouselLayoutManagerFactory : Function0<CarouselStateHolder> {
    override fun invoke(): CarouselStateHolder {
        return CarouselStateHolder()
    }
}
