package lockscreen.capsule.view

import android.view.ViewTreeObserver
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView

/**
 * Fits a capsule button's animation into the button once the button has its size: an animation
 * larger than the button is scaled down to fit, a smaller one stays centred at its own size.
 */
class GlobalLayoutObserver(private val view: LottieAnimationView) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val bounds = view.composition?.bounds ?: return
        if (view.width == 0 || view.height == 0) return
        view.scaleType = if (bounds.width() > view.width || bounds.height() > view.height) {
            ImageView.ScaleType.FIT_CENTER
        } else {
            ImageView.ScaleType.CENTER
        }
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
