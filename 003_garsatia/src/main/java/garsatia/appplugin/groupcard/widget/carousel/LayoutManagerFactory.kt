/*
 * Builds a new CarouselLayoutManager from the carousel view's context on each invocation.
 */
package garsatia.appplugin.groupcard.widget.carousel

internal class LayoutManagerFactory(private val view: MultiCarouselView) :
    Function0<CarouselLayoutManager> {
    override fun invoke() = CarouselLayoutManager(view.context)
}
