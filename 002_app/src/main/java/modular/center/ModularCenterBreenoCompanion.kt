/*
 * Builds the centre view from a card's component tree and rotates its C-level lines. buildView
 * inflates the binding and wires the two blur animators once, then calls buildLayout, which sets
 * the title, the avatar and the first line on every call. A runnable posted on the line switcher
 * drives the rotation: each step writes the next line into the hidden child and starts the
 * blur-out, and a blur-out that ends without being cancelled starts the blur-in.
 * setAnimationEnabled and onConfigurationChanged share the animators with that loop and stop them
 * through stopBlur. buildView has to run before buildLayout, because buildLayout reads the binding
 * without checking it.
 */
package modular.center

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import androidx.dynamicanimation.animation.DynamicAnimation
import app.card.GallaVel
import app.card.Logger2
import app.card.TextStyles
import app.ui.base.Alignment
import app.ui.base.ModularBase
import app.ui.base.pxToDp
import app.ui.binding.FadeSwitcherBinding
import com.oplus.ule.lite.components.Component
import com.oplus.ule.lite.components.TextComponent
import com.oplus.ule.lite.customview.MarqueeEffectTextView
import physics.SpringAnimation
import physics.SpringConfig

/**
 * The assistant companion's centre module ("breeno-companion"): its name (B1) over its avatar (D1)
 * and the lines it says (C1, C2, ...). While the card may animate, the lines take turns in the last
 * switcher: the shown line blurs out, the next one blurs in. The blur listeners name this module
 * ModularCenterBreenoView.
 */
class ModularCenterBreenoCompanion(
    context: Context,
    instanceId: Long,
    entrance: GallaVel.CardEntrance
) : ModularBase(context, instanceId, entrance) {

    /**
     * Log tag. init appends the entrance and the instance id, so each instance's debug lines can
     * be told apart.
     */
    var tag2 = "ModularCenterBreenoCompanion"
        private set

    lateinit var binding: FadeSwitcherBinding
        private set

    /**
     * The C-level text components in numeric order. Each buildLayout rebuilds this list, and
     * lineIndex points at the line now shown.
     */
    private var lines: List<TextComponent> = emptyList()
    private var lineIndex = 0
    /**
     * Only setAnimationEnabled sets this. While it is false, no step is scheduled and a step
     * already posted does nothing.
     */
    private var animationEnabled = false
    private var outAnim: BreenoAnimator? = null
    private var inAnim: BreenoAnimator? = null
    /**
     * One rotation step. It is posted on the line switcher so that buildLayout and
     * setAnimationEnabled can remove it from there.
     */
    private val nextLine = Runnable { showNextLine() }

    init {
        tag2 += ".$entrance$instanceId"
    }

    /** One blur of the line switcher; the fade-out's springs show the incoming line. */
    inner class BreenoAnimator(private val from: Float, private val to: Float) {
        val animator: ValueAnimator = ValueAnimator.ofFloat(from, to).setDuration(BLUR_DURATION)
        var showSpringA: SpringAnimation? = null
        var showSpringB: SpringAnimation? = null

        init {
            // The view is looked up on every frame, so the same animator acts on whichever child
            // is current while it runs.
            animator.addUpdateListener { applyBlur(it.animatedValue as Float, binding.switcherNine.currentView) }
        }

        /** Blurs [view] by [radius] pixels; 0 clears the blur (blur needs Android 12). */
        fun applyBlur(radius: Float, view: View?) {
            if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
            view.setRenderEffect(
                if (radius <= 0f) null else RenderEffect.createBlurEffect(radius, radius, Shader.TileMode.CLAMP)
            )
        }
    }

    override fun buildView(componentList: List<Component>, componentMap: SparseArray<Component>): View {
        // Inflation and animator wiring happen only once. Later builds reuse them, so no listener
        // is added twice.
        if (!this::binding.isInitialized) {
            binding = FadeSwitcherBinding.inflate(LayoutInflater.from(context))
            binding.switcherNine.bindRefresh(commonRefreshAnimation) { MarqueeEffectTextView(context) }
            // The fade-out raises the blur from 0 to 24 px and the fade-in lowers it from 24 back
            // to 0, taking 300 ms each.
            val fadeOut = BreenoAnimator(0f, BLUR_RADIUS)
            val fadeIn = BreenoAnimator(BLUR_RADIUS, 0f)
            // Both springs act on the whole switcher and start from 0.96 of its size, on X and on
            // Y. The blur listeners reach them through fadeOut.
            fadeOut.showSpringA = SpringAnimation(binding.switcherNine, DynamicAnimation.SCALE_X)
                .setStartValue(SHOW_SCALE).setSpring(SpringConfig(1f))
            fadeOut.showSpringB = SpringAnimation(binding.switcherNine, DynamicAnimation.SCALE_Y)
                .setStartValue(SHOW_SCALE).setSpring(SpringConfig(1f))
            fadeOut.animator.addListener(FadeOutBlurListener(this, fadeOut, this, this))
            // ValueAnimator calls onAnimationEnd after onAnimationCancel as well. This flag keeps
            // a fade-out cancelled by stopBlur from starting the fade-in, and onAnimationStart
            // clears it for the next run.
            fadeOut.animator.addListener(object : AnimatorListenerAdapter() {
                private var cancelled = false

                override fun onAnimationStart(animation: Animator) {
                    cancelled = false
                }

                override fun onAnimationCancel(animation: Animator) {
                    cancelled = true
                }

                // The next line blurs in once the shown one has blurred out and been switched.
                override fun onAnimationEnd(animation: Animator) {
                    if (!cancelled) fadeIn.animator.start()
                }
            })
            fadeIn.animator.addListener(FadeInBlurListener(this, fadeIn, this, this, fadeOut))
            outAnim = fadeOut
            inAnim = fadeIn
        }
        // Runs on every call, the first one included, so a rebuild with new components refreshes
        // the same views in place.
        buildLayout(componentList, componentMap)
        bindRootView(binding.root)
        return binding.root
    }

    override fun buildLayout(componentList: List<Component>, componentMap: SparseArray<Component>) {
        allComponents = componentMap
        // An empty component list gives false.
        canStartAnimation = componentList.firstOrNull()?.isFirstLoad() ?: false
        // Only one level is flattened: each top component is followed by its direct children, and
        // grandchildren are not searched.
        val children = componentList.flatMap { listOf(it) + it.childNodes }
        // If no B1 text node exists, switcherOne keeps whatever it showed before.
        children.firstOrNull { it.level == "B1" && it is TextComponent }?.let {
            setTextData(binding.switcherOne, it as TextComponent, TextStyles.TITLE, 0)
        }
        children.firstOrNull { it.level == "D1" && it.isShown }?.let {
            // AVATAR_SIZE (48) goes through pxToDp, and the result is used for both the width and
            // the height.
            val size = pxToDp(AVATAR_SIZE, context).toInt()
            loadDComponent(binding.switcherTwo, it, size, size / 2f, height = size, cornerRadius = 1f)
        }
        // Regex.matches needs the whole level to match, so C3 qualifies but C3a and AC3 do not.
        // Sorting by the number after C puts C2 before C10, which plain string order would not.
        lines = children.filter { it is TextComponent && it.level?.matches(LINE_LEVEL) == true }
            .map { it as TextComponent }
            .sortedBy { it.level!!.substring(1).toInt() }
        // A rebuild restarts at the first line and drops any pending step, so two timers never run
        // at once.
        lineIndex = 0
        binding.switcherNine.removeCallbacks(nextLine)
        lines.firstOrNull()?.let { setTextData(binding.switcherNine, it, TextStyles.BODY, 0) }
        scheduleNextLine()
        Logger2.debug(tag2) { "buildLayout: ${lines.size} lines" }
    }

    /** The companion's lines take turns only while the card's animations may run. */
    fun setAnimationEnabled(enabled: Boolean) {
        Logger2.debug(tag2) { "setAnimationEnabled $enabled" }
        animationEnabled = enabled
        // The flag is still stored before the binding exists, so the first buildLayout starts the
        // rotation if animation was enabled early.
        if (!this::binding.isInitialized) return
        // Removing the step first keeps a repeated enable from posting a second one.
        binding.switcherNine.removeCallbacks(nextLine)
        if (enabled) {
            scheduleNextLine()
        } else {
            stopBlur()
        }
    }

    /** A new configuration lays the lines out anew, so a blur under way is dropped. */
    fun onConfigurationChanged(configuration: Configuration) {
        Logger2.debug(tag2) { "onConfigurationChanged ${configuration.orientation}" }
        if (this::binding.isInitialized) stopBlur()
    }

    private fun stopBlur() {
        // Cancelling the fade-out sets its cancelled flag, so no fade-in follows. Both children
        // are then unblurred and the current one is made fully opaque, which leaves a plain line.
        outAnim?.animator?.cancel()
        inAnim?.animator?.cancel()
        inAnim?.applyBlur(0f, binding.switcherNine.currentView)
        inAnim?.applyBlur(0f, binding.switcherNine.nextView)
        binding.switcherNine.currentView?.alpha = 1f
    }

    private fun scheduleNextLine() {
        // With zero lines or one line there is nothing to rotate.
        if (animationEnabled && lines.size > 1) {
            binding.switcherNine.postDelayed(nextLine, LINE_INTERVAL)
        }
    }

    /** The next line goes into the hidden child; the fade-out's end shows it and the fade-in clears it. */
    private fun showNextLine() {
        // Checked again because the step was posted in advance, and the state may have changed by
        // the time it runs.
        if (!animationEnabled || lines.size < 2) return
        // The index wraps around: with three lines it goes 0, 1, 2, 0.
        lineIndex = (lineIndex + 1) % lines.size
        // If the hidden child is not a MarqueeEffectTextView, no text is written, but the blur
        // still runs.
        val next = binding.switcherNine.nextView as? MarqueeEffectTextView
        next?.textView?.text = lines[lineIndex].value
        outAnim?.animator?.start()
        // The next step is posted here, so lines change every 3000 ms counted from each fade-out's
        // start. That is well after the 600 ms that both blurs take together.
        scheduleNextLine()
    }

    override fun getAlignment(): Alignment = Alignment.Center

    private companion object {
        const val BLUR_RADIUS = 24f
        const val BLUR_DURATION = 300L
        const val LINE_INTERVAL = 3000L
        const val SHOW_SCALE = 0.96f
        const val AVATAR_SIZE = 48
        val LINE_LEVEL = Regex("C[0-9]+")
    }
}
