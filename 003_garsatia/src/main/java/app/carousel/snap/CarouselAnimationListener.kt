package app.carousel.snap

import garsatia.app.groupcard.stack.CardStackItem

/** Told when the carousel's animations start and end, and which page came to front. */
interface CarouselAnimationListener {
    fun onAnimationStart(animatorType: AnimateType)

    fun onAnimationEnd(animatorType: AnimateType)

    fun onItemChanged(item: CardStackItem?)
}
