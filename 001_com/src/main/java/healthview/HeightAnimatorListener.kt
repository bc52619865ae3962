/*
 * Logs the start and end of a height animation and runs the optional onEnd callback when it ends.
 * animateLayoutHeight in HealthViewClient attaches one to each animator.
 */
package healthview

import android.util.Log
import android.animation.Animator

import app.log.AppLogger

class HeightAnimatorListener(
    private val startHeight: Int,
    private val endHeight: Int,
    private val onEnd: (() -> Unit)?
) : Animator.AnimatorListener {

    override fun onAnimationCancel(animation: Animator) {
        // No implementation
    }

    /**
     * A cancelled animator is also sent onAnimationEnd after onAnimationCancel, so onEnd runs
     * after a cancel as well.
     */
    override fun onAnimationEnd(animation: Animator) {
        if (AppLogger.printer.shouldPrint(Log.DEBUG, "HealthViewClient", "")) {
            AppLogger.debug("HealthViewClient", "onAnimationEnd", false, "", false, 1, false, null)
        }
        onEnd?.invoke()
    }

    override fun onAnimationRepeat(animation: Animator) {
        // No implementation
    }

    override fun onAnimationStart(animation: Animator) {
        if (AppLogger.printer.shouldPrint(Log.DEBUG, "HealthViewClient", "")) {
            AppLogger.debug("HealthViewClient", "onAnimationStart：$startHeight -> $endHeight", false, "", false, 1, false, null)
        }
    }
}
