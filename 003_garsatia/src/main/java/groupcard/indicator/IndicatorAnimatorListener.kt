package groupcard.indicator

import android.content.Context
import com.oplus.groupcard.plugin.utils.GCPLog
import garsatia.appplugin.groupcard.widget.carousel.DotsIndicator

/**
 * Hides the indicator again once its fade or count change has run its course or was dropped, when
 * the carousel view hides it by itself and is not scrolling.
 */
internal class IndicatorAnimatorListener(
    private val context: Context,
    private val carouselView: IndicatorCarouselView,
) : DotsIndicator.AnimatorListener {

    override fun onIndicatorAnimationEnd() {
        scheduleHideIfIdle("end")
    }

    override fun onCancel() {
        scheduleHideIfIdle("cancel")
    }

    private fun scheduleHideIfIdle(reason: String) {
        GCPLog.debug(TAG, "indicator animation $reason, autoHide=${carouselView.autoHide}, scrolling=${carouselView.isScrolling}")
        if (carouselView.autoHide && !carouselView.isScrolling) {
            carouselView.scheduleHide(HIDE_DELAY)
        }
    }

    private companion object {
        const val TAG = "IndicatorAnimatorListener"
        const val HIDE_DELAY = 1000L
    }
}
