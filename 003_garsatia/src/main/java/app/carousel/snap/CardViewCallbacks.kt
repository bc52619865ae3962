package app.carousel.snap

import garsatia.app.groupcard.stack.CardStackItem

/** What the carousel tells the group card view: pulls, page changes, switches and animations. */
interface CardViewCallbacks {
    /** A pull down on the carousel moved to [progress] of its way, with the page scaled to [pressure]. */
    fun onPullProgress(progress: Float, pressure: Float)

    fun onStretch(radius: Float)

    fun onEnableChange(enabled: Boolean)

    fun onItemRemoved(carouselItem: CardStackItem)

    fun onCarouselSwitchEnd(carouselItem: CardStackItem, switchType: AnimateType)

    fun onExpandQuickly(index: Int, velocity: Float)

    fun onSwipeEnabled(enabled: Boolean)

    /** While the carousel animates, its pages take no input. */
    fun onAnimationRunning(running: Boolean) = onEnableChange(!running)

    /** While the carousel scrolls, the pages can't be swiped away. */
    fun onScrolling(scrolling: Boolean) = onSwipeEnabled(!scrolling)

    /** A page came to front and stays. */
    fun onItemShown(item: CardStackItem, type: AnimateType = AnimateType.NONE) = onCarouselSwitchEnd(item, type)

    fun onItemChanged(item: CardStackItem) {}
}
