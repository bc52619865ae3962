/*
 * Cancels a DotsIndicator's change animation when invoked: it requests a relayout, tells any
 * animator listener about the cancel, then drops the changeAnimator reference.
 */
package garsatia.appplugin.groupcard.widget.carousel


class DotsIndicatorCancelAction(private val indicator: DotsIndicator) : Function0<Unit> {
    override fun invoke() {
        cancelChangeAnimator()
    }

    private fun cancelChangeAnimator() {
        indicator.requestRelayout()
        indicator.animatorListener?.onCancel()
        indicator.changeAnimator = null
    }

}
