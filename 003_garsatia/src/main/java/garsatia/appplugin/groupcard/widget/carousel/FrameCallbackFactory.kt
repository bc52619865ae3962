/*
 * Supplies Choreographer frame callbacks that count down the view's numFrames once per frame and
 * run its resetDrawPicRunnable when the count reaches zero.
 */
package garsatia.appplugin.groupcard.widget.carousel

import android.view.Choreographer

internal class FrameCallbackFactory(private val view: MultiCarouselView) :
    Function0<FrameCallbackFactory.FrameCountCallback> {
    override fun invoke() = FrameCountCallback(view)

    class FrameCountCallback(private val view: MultiCarouselView) : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            view.numFrames -= 1
            if (view.numFrames <= 0) {
                view.resetDrawPicRunnable.run()
            } else {
                // Re-posts itself because a posted frame callback fires only once.
                Choreographer.getInstance().postFrameCallback(this)
            }
        }
    }
}
