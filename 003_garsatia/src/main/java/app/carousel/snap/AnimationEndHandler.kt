/*
 * Runs a deferred animation end on the given looper: on a MSG_TIMEOUT message it ends the carousel
 * animator's pending animation and always clears that pending reference.
 */
package app.carousel.snap

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.oplus.groupcard.plugin.utils.GCPLog
import logging.LogHelper.Companion.log

class AnimationEndHandler internal constructor(
    private val carouselAnimator: CarouselAnimator,
    looper: Looper,
) : Handler(looper) {
    override fun handleMessage(msg: Message) {
        // Only MSG_TIMEOUT carries the delayed end callback; others are ignored.
        if (msg.what != CarouselAnimator.MSG_TIMEOUT) return
        val delayed = carouselAnimator.pendingAnimation
        if (delayed != null) {
            GCPLog.log("CarouselAnimator", "execute animationEnd delay")
            // A pending animation that is no longer the current one is dropped without onEnd, so a
            // late timeout cannot end a newer animation.
            if (carouselAnimator.currentAnimation == delayed) {
                carouselAnimator.carouselLayoutManager.setDisableLayoutForAnim(false)
                delayed.onEnd()
                carouselAnimator.currentAnimation = null
            }
            carouselAnimator.pendingAnimation = null
        }
    }
}
