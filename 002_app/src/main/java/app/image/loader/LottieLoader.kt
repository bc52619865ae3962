/*
 * Loads Lottie animations from JSON files named by the engine's source and applies them to a
 * LottieAnimationView. Parsing runs on the IO dispatcher, and the resulting view updates run in a
 * main-thread coroutine scope. loadLottie parses, then either paints a failure background or sets
 * the composition, loop range, frame range and playback state. showLottie does the same for a
 * composition the display model already holds, without a coroutine. setLottieComposition only sets
 * a repeat count and a composition. setRepeatRange must run before setFrameRange, because the
 * time-based range overwrites the full range that setRepeatRange may set.
 */
package app.image.loader

import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import app.card.CardEngine
import app.card.ColorRes
import app.card.Logger2
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import com.oplus.ule.lite.components.LottieComponent
import display.model.LottieDisplayModel
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The entrance and lottieId are used only to build the log tag, and the engine supplies the asset
 * source, context and host flags.
 */
class LottieLoader(val engine: CardEngine, private val entrance: String, private val lottieId: Long) {

    /**
     * MainScope runs launched blocks on the main dispatcher, so view calls in loadLottie and
     * setLottieComposition happen on the UI thread.
     */
    private val scope = MainScope()

    private fun getTag() = "lottieLoader-${entrance}-${lottieId}"

    private fun isJson(json: String): Boolean = json.endsWith(".json")

    /**
     * Returns null when the name does not end in ".json" or when parsing throws; no cache key is
     * passed to the factory.
     */
    suspend fun createLottieComposition(engine: CardEngine, json: String?): LottieComposition? =
        withContext(Dispatchers.IO) {
            var composition: LottieComposition? = null

            if (json != null && isJson(json)) {
                val inputStream = engine.source.load(json).openStream()
                try {
                    // A failed parse usually comes back as a result whose value is null, so
                    // composition stays null without reaching the catch.
                    composition = LottieCompositionFactory.fromJsonInputStreamSync(inputStream, null).value
                } catch (e: Exception) {
                    Logger2.error(getTag(), "[createLottieComposition] create composition error, json:$json, exception:${e.message}")
                } finally {
                    try {
                        inputStream?.close()
                    } catch (_: Exception) {
                    }
                }
            } else {
                Logger2.error(getTag(), "[createLottieComposition] $json not json.")
            }

            return@withContext composition
        }

    // After the first pass, loop only from loopStartFrame to the end
    private fun setRepeatRange(composition: LottieComposition, lottieView: LottieAnimationView, loopStartFrame: Int) {
        val maxFrame = composition.endFrame
        // A loopStartFrame of zero or less, or one at or past composition.endFrame, plays the full
        // range instead.
        if (loopStartFrame > 0 && loopStartFrame < maxFrame) {
            // On the first repeat, the listener narrows the range, which also replaces any range
            // that setFrameRange set afterwards.
            lottieView.addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationRepeat(animation: Animator) {
                    super.onAnimationRepeat(animation)
                    // This removes every animator listener on the view, not just this one, so the
                    // range switch happens once.
                    lottieView.removeAllAnimatorListeners()
                    lottieView.setMinAndMaxFrame(loopStartFrame, maxFrame.toInt())
                }
            })
        } else {
            // Clears a loop listener left on a reused view by an earlier load.
            lottieView.removeAllAnimatorListeners()
            lottieView.setMinAndMaxFrame(composition.startFrame.toInt(), composition.endFrame.toInt())
        }
    }

    // Maps the start/end times onto frames of the composition
    private fun setFrameRange(composition: LottieComposition, lottieView: LottieAnimationView, startTime: Float, endTime: Float) {
        try {
            // duration is in milliseconds, so this converts it to seconds.
            val totalTime = composition.duration / 1000f
            // Times are in seconds; the end is clamped to the composition's length. Example:
            // startTime 1, endTime 3, a 4 s composition of 120 frames gives frames 30 to 90.
            val realEndTime = minOf(endTime, totalTime)

            // Unset times such as 0 and 0 give a realEndTime of 0, so the function returns and the
            // earlier range stays in place.
            if (startTime < 0 || realEndTime <= 0 || startTime >= realEndTime) { return }

            val startFrame = startTime / totalTime * composition.durationFrames
            val endFrame = realEndTime / totalTime * composition.durationFrames
            lottieView.setMinAndMaxFrame(startFrame.toInt(), endFrame.toInt())
        } catch (e: Exception) {
            Logger2.warn(getTag()) { "adjustFrame error because${e.message}" }
        }
    }

    fun loadLottie(lottieView: LottieAnimationView, lottie: LottieComponent, onSuccess: ((String) -> Unit)?, onError: ((String) -> Unit)?) {
        scope.launch {
            Logger2.debug(getTag()) { "load lottie" }

            val autoplay = lottie.autoplay
            val loop = lottie.loop
            val lottieJson = lottie.value
            // The coroutine suspends here while parsing runs on IO, then resumes on the main
            // thread.
            val composition = createLottieComposition(engine, lottieJson)

            // A failure leaves the view with a plain rectangle in the fail colour, and the
            // callback gets the JSON name or "NULL".
            if (composition == null) {
                val gradientDrawable = GradientDrawable()
                gradientDrawable.shape = GradientDrawable.RECTANGLE
                gradientDrawable.setColor(ContextCompat.getColor(engine.context, ColorRes.lottieFailBackground))
                lottieView.background = gradientDrawable

                onError?.invoke(lottie.value ?: "NULL")
            } else {
                // Removes a failure background that an earlier load may have left on the same
                // view.
                lottieView.background = null
                lottieView.setComposition(composition)
                lottieView.setUseCompositionFrameRate(true)
                setRepeatRange(composition, lottieView, lottie.loopStartFrame)
                setFrameRange(composition, lottieView, lottie.startTime, lottie.endTime)
                onSuccess?.invoke(lottie.value ?: "NULL")

                // Only the exact string "true" enables autoplay; any other value freezes the view
                // at frame 0.
                if (autoplay == "true") {
                    var repeatCount = 0
                    if (loop == "true") {
                        repeatCount = LottieDrawable.INFINITE
                    } else if (loop != "false") {
                        try {
                            repeatCount = Integer.parseInt(loop)
                        } catch (e: Exception) {
                            repeatCount = 0
                        }

                        if (repeatCount > 1) {
                            repeatCount--
                        } else {
                            repeatCount = 0
                        }
                    }

                    lottieView.setRepeatCount(repeatCount)
                    // When the host does not allow animation, the view is stopped at frame 0 even
                    // with autoplay on.
                    if (engine.host.canStartAnimation) {
                        lottieView.playAnimation()
                    } else {
                        lottieView.cancelAnimation()
                        lottieView.setFrame(0)
                    }
                } else {
                    // With a repeat count of 0 and playback cancelled, the view shows a static
                    // first frame.
                    lottieView.setRepeatCount(0)
                    lottieView.cancelAnimation()
                    lottieView.setFrame(0)
                }
            }
        }
    }

    fun showLottie(lottieView: LottieAnimationView, lottie: LottieDisplayModel) {
        Logger2.debug(getTag()) { "load lottie:$lottie" }

        // A model without a composition leaves the view unchanged.
        val composition = lottie.composition ?: return
        val autoplay = lottie.autoplay
        val loop = lottie.loop

        lottieView.setComposition(composition)
        lottieView.setUseCompositionFrameRate(true)
        setRepeatRange(composition, lottieView, lottie.loopStartFrame)
        setFrameRange(composition, lottieView, lottie.startTime, lottie.endTime)

        val shouldShowLastFrame = engine.host.isShowLastFrame()
        // Depending on the host, the still frame is either composition.endFrame or 0. It is used
        // whenever playback does not start.
        val previewFrame = if(shouldShowLastFrame) composition.endFrame.toInt() else 0
        // The loop string follows the same rule as in loadLottie: for example, "4" plays four
        // times in total.
        if (autoplay == "true") {
            var repeatCount = 0
            if (loop == "true") {
                repeatCount = LottieDrawable.INFINITE
            } else if (loop != "false") {
                try {
                    repeatCount = Integer.parseInt(loop)
                } catch (e: Exception) {
                    repeatCount = 0
                }

                if (repeatCount > 1) {
                    repeatCount--
                } else {
                    repeatCount = 0
                }
            }

            lottieView.setRepeatCount(repeatCount)
            if (engine.host.canStartAnimation) {
                lottieView.playAnimation()
            } else {
                lottieView.cancelAnimation()
                // Unlike loadLottie, the stopped frame here depends on the host and may be the
                // last frame.
                lottieView.setFrame(previewFrame)
            }
        } else {
            lottieView.setRepeatCount(0)
            lottieView.cancelAnimation()
            lottieView.setFrame(previewFrame)
        }
    }

    /**
     * Neither frame ranges nor playback are touched here, so the caller decides when to play.
     */
    fun setLottieComposition(json: String?, loop: String?, lottieView: LottieAnimationView, onSuccess: ((String) -> Unit)? = null, onError: ((String) -> Unit)? = null) {
        scope.launch {
            var repeatCount = 0
            if (loop == "true") {
                repeatCount = LottieDrawable.INFINITE
            } else if (loop != "false") {
                try {
                    // A null loop is parsed as "0", which ends in a repeat count of 0.
                    repeatCount = Integer.parseInt(loop ?: "0")
                } catch (e: Exception) {
                    repeatCount = 0
                }

                if (repeatCount > 1) {
                    repeatCount--
                } else {
                    repeatCount = 0
                }
            }

            // The repeat count is set before parsing finishes, so it applies to whatever
            // composition the view gets next.
            lottieView.setRepeatCount(repeatCount)
            val composition = createLottieComposition(engine, json)

            if (composition != null) {
                lottieView.setComposition(composition)
                lottieView.setUseCompositionFrameRate(true)
                onSuccess?.invoke(json ?: "NULL")
            } else {
                onError?.invoke(json ?: "NULL")
            }
        }
    }
}
