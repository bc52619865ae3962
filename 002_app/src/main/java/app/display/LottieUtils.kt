package app.display

import android.animation.ObjectAnimator
import android.view.View
import app.animation.AnimationCallback2
import app.card.CardEngine
import app.card.Logger2
import app.image.loader.LottieLoader
import com.airbnb.lottie.LottieAnimationView
import com.oplus.ule.lite.components.LottieComponent
import display.model.LottieDisplayModel

/**
 * The card views' static entry to show a lottie node in a view: the loading is handed to a
 * [LottieLoader] of the view's engine, and a shown animation runs only while the host lets it.
 */
object LottieUtils {
    private const val TAG = "LottieUtils"
    private const val FADE_IN_DURATION = 200L

    private fun loader(engine: CardEngine, nodeId: Int) = LottieLoader(engine, TAG, nodeId.toLong())

    /** Loads the node's file into the view, with its frame range, loop and autoplay. */
    @JvmStatic
    fun setLottieData(engine: CardEngine?, view: LottieAnimationView?, lottie: LottieComponent?) {
        setLottieDataWithCallback(engine, view, lottie, null)
    }

    /** As [setLottieData]; the callback hears of the loaded composition and of the end, loaded or not. */
    @JvmStatic
    fun setLottieDataWithCallback(
        engine: CardEngine?, view: LottieAnimationView?, lottie: LottieComponent?, callback: AnimationCallback2?
    ) {
        if (engine == null || view == null || lottie == null) {
            Logger2.warn(TAG, "setLottieData: no engine, view or lottie")
            callback?.onComplete()
            return
        }
        loader(engine, lottie.nodeId).loadLottie(view, lottie, {
            view.composition?.let { callback?.onComposition(it) }
            callback?.onComplete()
        }, { callback?.onComplete() })
    }

    /** As [setLottieDataWithCallback]; with [isFadeOutIn] the view fades in once the file is shown. */
    @JvmStatic
    fun setLottieDataInternal(
        engine: CardEngine?, view: LottieAnimationView?, lottie: LottieComponent?, isFadeOutIn: Boolean,
        callback: AnimationCallback2?
    ) {
        if (isFadeOutIn && view != null) {
            view.alpha = 0f
        }
        setLottieDataWithCallback(engine, view, lottie, object : AnimationCallback2 {
            override fun onComplete() {
                if (isFadeOutIn && view != null) {
                    ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f).setDuration(FADE_IN_DURATION).start()
                }
                callback?.onComplete()
            }
        })
    }

    /** Loads a lottie file given by its path, played once. */
    @JvmStatic
    fun setLottieViewDefault(engine: CardEngine?, view: LottieAnimationView?, json: String?) {
        if (engine == null || view == null || json.isNullOrEmpty()) {
            Logger2.warn(TAG, "setLottieViewDefault: no engine, view or file")
            return
        }
        loader(engine, 0).setLottieComposition(json, null, view)
    }

    /** Loads the node's file with its own frame range; the caller sets the repeat mode after. */
    @JvmStatic
    fun setLottieViewDefaultAndAdjust(engine: CardEngine?, view: LottieAnimationView?, lottie: LottieComponent?) {
        setLottieData(engine, view, lottie)
    }

    /**
     * Plays a loaded autoplay animation when it may start and the screen is not the always-on
     * display; else pauses it where it is.
     */
    @JvmStatic
    fun updateAnimationState(
        view: LottieAnimationView?, lottie: LottieComponent?, canStart: Boolean, isAlwaysOnDisplay: Boolean
    ) {
        if (view == null || lottie == null) {
            return
        }
        updateState(view, lottie.autoplay, canStart && !isAlwaysOnDisplay)
    }

    /** [updateAnimationState] for a lottie that the capsule's display model holds. */
    @JvmStatic
    fun updateAnimationStateCompat(
        view: LottieAnimationView?, lottie: LottieDisplayModel?, canStart: Boolean, isAlwaysOnDisplay: Boolean
    ) {
        if (view == null || lottie == null) {
            return
        }
        updateState(view, lottie.autoplay, canStart && !isAlwaysOnDisplay)
    }

    private fun updateState(view: LottieAnimationView, autoplay: String?, play: Boolean) {
        if (play && autoplay == "true" && view.composition != null) {
            if (!view.isAnimating) {
                view.resumeAnimation()
            }
        } else if (view.isAnimating) {
            view.pauseAnimation()
        }
    }
}
