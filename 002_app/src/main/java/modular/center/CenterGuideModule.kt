/*
 * Builds and animates a centred guide card. buildView inflates the binding once and registers the
 * module for lock and window-visibility callbacks, then buildLayout sorts the incoming components
 * by level into text switchers, a middle D21 view, a D23 lottie overlay and two side icon panels.
 * The guide step remembered in lastStep picks the layout: going from step 1 to step 2 runs an
 * animated transition that slides the middle view and fades in the C7 text, while arriving at step
 * 2 with no earlier step gets a static layout. Window visibility controls the D21 animation,
 * stopping it when hidden and rebinding and replaying it when shown. The D23 lottie plays once the
 * step animation passes a threshold and its load has finished, in whichever order these happen.
 */
package modular.center

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextDirectionHeuristics
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import app.animation.ButtonAnimations
import app.card.CurveInterpolator
import app.card.IdRes
import app.card.WindowVisibilityListener
import app.card.Logger2
import app.card.ScreenStateListener
import app.card.TextStyles
import app.card.GallaVel
import app.card.ViewStyleUtils
import app.display.CompareHelper
import app.display.ViewDataUtils as ImageUtils
import app.image.loader.LottieLoader
import app.ui.base.Alignment
import app.ui.base.ModularBase
import app.ui.base.pxToDp
import app.ui.binding.CrossFadeBinding2

import com.oplus.ule.lite.components.CircleImageLottieView
import com.oplus.ule.lite.components.Component
import com.oplus.ule.lite.components.DivComponent
import com.oplus.ule.lite.components.LottieComponent
import com.oplus.ule.lite.components.TextComponent
import com.oplus.ule.lite.customview.MarqueeEffectTextView
import com.oplus.ule.lite.customview.modularview.widget.LevelDView
import com.oplus.ule.lite.customview.switcher.CrossFadeViewSwitcher

/**
 * Registers itself with the host as a screen-state and window-visibility listener in buildView, so
 * the two override callbacks only arrive after the binding exists.
 */
class CenterGuideModule(
    context: Context,
    moduleId: Long,
    entrance: GallaVel.CardEntrance
) : ModularBase(context, moduleId, entrance), ScreenStateListener, WindowVisibilityListener {

    /**
     * Shared by every instance in the process, not per card.
     */
    companion object {
        /**
         * Written only for the StatusBar entrance and read back in buildView when the same
         * moduleId is built again. For example, if module 7 was last reported VISIBLE, a rebuilt
         * module 7 starts with windowVisibility VISIBLE instead of the field default GONE.
         */
        private var savedVisibility = View.GONE
        /**
         * Id of the last StatusBar module built, compared against moduleId to decide whether
         * savedVisibility belongs to this module.
         */
        private var lastSessionId: Long = 0L
    }

    /**
     * Highest guide step seen so far. It only moves forward unless needResetStep clears it. Trace:
     * null then 1 stores 1; 2 animates and stores 2; a later 1 leaves it at 2.
     */
    private var lastStep: Int? = null

    /**
     * Inflated once in buildView. Reading it before the first buildView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: CrossFadeBinding2

    /**
     * Reset to null at the start of every bindComponents pass, so a C7 missing from the new list
     * leaves it null and blocks the step layouts.
     */
    private var c7Component: TextComponent? = null
    /**
     * First shown D21 of the latest pass, or null when none is shown.
     */
    private var d21Component: Component? = null
    /**
     * First shown D23 that is a LottieComponent with a non-empty value, or null.
     */
    private var d23Component: Component? = null

    /**
     * Kept so onLockStateChanged can cancel a running step transition.
     */
    private var stepAnimator: AnimatorSet? = null
    /**
     * Last reported window visibility. playD21Animation does nothing unless this is VISIBLE.
     */
    private var windowVisibility = View.GONE
    /**
     * Only ever set to true in this class. Once both flags are set, tryPlayD23Animation returns
     * early for the rest of this instance's life, so D23 plays at most once.
     */
    private var stepAnimationDone = false
    private var d23Started = false

    /**
     * Set by the load-completion lambdas. The visibility handler clears d21LoadFinished before
     * rebinding so playback waits for the new load.
     */
    private var d21LoadFinished = false
    private var d23LoadFinished = false

    /**
     * Only logs. playD21Animation registers it on an animated image drawable before starting it.
     */
    private val imageDrawableCallback = object : Animatable2.AnimationCallback() {
        override fun onAnimationStart(drawable: Drawable) {
            Logger2.debug(logPrefix) { "[d21] image onAnimationStart" }
        }

        override fun onAnimationEnd(drawable: Drawable) {
            Logger2.debug(logPrefix) { "[d21] image onAnimationEnd" }
        }
    }

    /**
     * Only logs. playD21Animation adds it to a lottie-type D21 view before playing.
     */
    private val lottieListener = object : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            Logger2.debug(logPrefix) { "[d21] lottie onAnimationStart" }
        }

        override fun onAnimationEnd(animation: Animator) {
            Logger2.debug(logPrefix) { "[d21] lottie onAnimationEnd" }
        }
    }

    /**
     * Rebuilt from the entrance name and moduleId on every read, so each log line names its card
     * instance.
     */
    private val logPrefix: String
        get() = "ModularCenterGuide-${entrance.name}-${moduleId}"


    /**
     * Hiding stops the D21 image and clears it from the view. Showing forces a full rebind of D21,
     * whose completion lambda then replays the animation.
     */
    override fun onWindowVisibilityChanged(windowVisibility: Int) {
        Logger2.debug(logPrefix) { "onWindowVisibilityChanged: $windowVisibility" }
        this.windowVisibility = windowVisibility
        // Only the StatusBar entrance keeps the value across rebuilds.
        if (engine.host.cardInfo.cardEntrance == GallaVel.CardEntrance.StatusBar) {
            savedVisibility = windowVisibility
        }

        // Only an AnimatedImageDrawable inside an image-type CircleImageLottieView is stopped. A
        // lottie-type D21 is left as it is here.
        if (windowVisibility != View.VISIBLE) {
            if (d21Component != null) {
                val current = binding.levelMiddle.getCurrentView()
                if (binding.levelMiddle.componentType == LevelDView.ComponentType.IMAGE &&
                    current is CircleImageLottieView
                ) {
                    val drawable = current.drawable
                    if (drawable is AnimatedImageDrawable) {
                        Logger2.debug(logPrefix) { "stop drawable" }
                        drawable.stop()
                        current.setImageDrawable(null)
                    }
                }
            }
        } else {
            // With no shown D21 there is nothing to rebind, so the flag and tag stay untouched.
            if (d21Component == null) return

            val d = d21Component!!
            // Same size limits that bindComponents uses for D21, so a rebind does not change the
            // view's box: 86 high and 72 to 150 wide before pxToDp.
            val d21Size = LevelDView.ComponentInfo(
                height = pxToDp(86, context).toInt(),
                minWidth = pxToDp(72, context).toInt(),
                maxWidth = pxToDp(150, context).toInt(),
                radius = 0
            )
            d21LoadFinished = false
            // Clear the stored key so the D21 view is bound again.
            CompareHelper.setStringTag(binding.levelMiddle, IdRes.componentKeyTag, "")
            // The lambda passed as visibilityCache runs when the D21 load completes. It sets the
            // flag first, because playD21Animation returns while d21LoadFinished is false.
            updateDViewComponent(binding.levelMiddle, d, d21Size, visibilityCache = {
                d21LoadFinished = true
                Logger2.debug(logPrefix) { "updateView D21 finished" }
                playD21Animation()
            })
        }
    }

    /**
     * Acts only on unlock. Cancelling an AnimatorSet also calls its onAnimationEnd listeners, so a
     * half-run step transition jumps to applyLayout's final state.
     */
    override fun onLockStateChanged(isLocked: Boolean) {
        if (isLocked) return
        stepAnimator?.cancel()
        cancelD23Animation()
    }

    /**
     * Hides the D23 lottie and rewinds it to frame 0. Without a current D23 component the view is
     * left alone.
     */
    private fun cancelD23Animation() {
        if (d23Component != null) {
            Logger2.debug(logPrefix) { "[d23]  cancelD23Animation" }
            binding.animationView?.cancelAnimation()
            binding.animationView?.visibility = View.GONE

            binding.animationView.setFrame(0)
        }
    }

    override fun buildLayout(
        component: List<Component>,
        components: SparseArray<Component>
    ) {
        // Reads the first-load status of the component at key 0 of the sparse array.
        canStartAnimation = components[0].isFirstLoad()
        // With a reset, the coming step counts as the first one, so a step 2 takes the resetLayout
        // branch instead of animating.
        if (needResetStep) {
            lastStep = null
        }
        this.allComponents = components
        Logger2.debug(logPrefix) { "updateView step:$guideStep" }
        // Has to run before the step checks, because applyLayout and playStepAnimation read
        // c7Component and d21Component, which are only refreshed here.
        bindComponents(component)
        val target = this.guideStep
        // Only the move from step 1 to step 2 changes layout. Here the host decides between
        // animating and jumping straight to the final state; a null height makes applyLayout
        // measure the text itself.
        if (lastStep == 1 && target == 2) {
            if (engine.host.canStartAnimation) {
                playStepAnimation()
            } else {
                applyLayout(null)
            }
        } else if (lastStep == null && target == 2) {
            resetLayout()
        }
        // Keeps the maximum step. A null target never overwrites a stored step.
        if (lastStep == null || (target != null && target > lastStep!!)) {
            lastStep = target
        }
    }

    override fun buildView(
        component: List<Component>,
        components: SparseArray<Component>
    ): View {
        // The first build inflates and registers both listeners. Later builds reuse the binding,
        // so listeners are not added twice.
        if (!::binding.isInitialized) {
            binding =
                CrossFadeBinding2.inflate(LayoutInflater.from(context))
            engine.host.addScreenStateListener(this)
            engine.host.addWindowVisibilityListener(this)
        }
        if (engine.host.cardInfo.cardEntrance == GallaVel.CardEntrance.StatusBar) {
            // Restore the last known visibility when the same module is rebuilt.
            if (moduleId == lastSessionId) {
                windowVisibility = savedVisibility
            }
            // Recorded after the comparison, so only the next build of the same id restores the
            // saved visibility.
            lastSessionId = moduleId
        }
        // Layout runs before the root is handed to bindRootView, so the view is bound with its
        // components already applied.
        buildLayout(component, components)
        bindRootView(binding.root)
        return binding.root
    }

    override fun getDefaultPadding(): IntArray {
        // The same 16 value, per side, is subtracted twice in measureCrossFadeHeight to get the
        // text width.
        val dp = pxToDp(16, context).toInt()
        return intArrayOf(dp, dp, dp, dp)
    }

    override fun getAlignment(): Alignment {
        return Alignment.Center
    }

    /**
     * Called only from the D21 load-completion lambdas. It needs the window visible, the load
     * finished and a D21 component present.
     */
    private fun playD21Animation() {
        Logger2.debug(logPrefix) {
            "playD21Animation visibility:$windowVisibility, d21LoadFinished:$d21LoadFinished"
        }
        if (windowVisibility != View.VISIBLE || !d21LoadFinished) {
            return
        }
        Logger2.debug(logPrefix) { "playD21Animation" }
        if (d21Component == null) {
            return
        }
        val current = binding.levelMiddle.getCurrentView()
        // True whenever the current child is a CircleImageLottieView. The component type then
        // chooses between the image path and the lottie path.
        val isD23Lottie = current is CircleImageLottieView
        val componentType = binding.levelMiddle.componentType
        // The image path starts only an AnimatedImageDrawable. Static drawables are left as they
        // are.
        if (componentType == LevelDView.ComponentType.IMAGE && isD23Lottie) {
            val drawable = (current as CircleImageLottieView).drawable
            if (drawable is AnimatedImageDrawable) {
                drawable.apply {
                    registerAnimationCallback(imageDrawableCallback)
                    start()
                }
            }
        }

        // Lottie auto-start is turned off in bindComponents, so this call is what starts the
        // lottie D21.
        if (componentType == LevelDView.ComponentType.LOTTIE && isD23Lottie) {
            (current as CircleImageLottieView).apply {
                addAnimatorListener(lottieListener)
                playAnimation()
            }
        }
    }

    /**
     * Puts the card in the final step-2 state. It needs both C7 and D21 shown. The C7 switcher
     * sits 4 below the middle view and is pinned to the parent bottom, the content container is
     * transparent, the middle view is centred and both translations are cleared.
     */
    private fun applyLayout(textHeight: Int?) {
        if (c7Component?.isShown() != true || d21Component?.isShown() != true) {
            return
        }
        binding.switcherSixth.alpha = 1f
        val sixthParams = binding.switcherSixth.layoutParams as ConstraintLayout.LayoutParams
        sixthParams.let {
            it.topToBottom = binding.levelMiddle.id
            it.topMargin = pxToDp(4, context).toInt()
            it.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            it.bottomMargin = 0
        }
        binding.switcherSixth.layoutParams = sixthParams
        binding.contentContainer.alpha = 0f

        val levelParams = binding.levelMiddle.layoutParams as ConstraintLayout.LayoutParams
        levelParams.let {
            it.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            it.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        }
        binding.levelMiddle.layoutParams = levelParams
        binding.levelMiddle.translationX = 0f
        binding.animationView.translationX = 0f
        // Reuses the height measured when the animation started when one is passed in, so the end
        // state matches the last animated frame.
        val finalTextHeight =
            textHeight ?: measureCrossFadeHeight(binding.switcherSixth, c7Component!!)
        // Trace with assumed values: if the text measures 40 and pxToDp gives 4, 16 and 86, then
        // distance is 44, the shadow height is 130 and the content top margin is 60.
        val distance =
            finalTextHeight + pxToDp(4, context)
        val finalShadowTopMargin = pxToDp(16, context)
        val finalContentTop = pxToDp(86, context)
        // The layout params are changed before clone, because ConstraintSet.clone copies the
        // children's current layout params and applyTo writes them all back.
        ConstraintSet().also { set ->
            set.clone(binding.root)
            set.constrainHeight(
                binding.shadowView.id,
                distance.toInt() + finalContentTop.toInt()
            )
            set.setMargin(
                binding.contentContainer.id,
                ConstraintSet.TOP,
                (finalShadowTopMargin + distance).toInt()
            )
            set.applyTo(binding.root)
        }
    }

    /**
     * Static step-2 layout used when no transition ran. Unlike applyLayout it leaves the bottom of
     * the C7 switcher unconstrained and hides the content container with GONE instead of alpha.
     */
    private fun resetLayout() {
        binding.switcherSixth.layoutParams =
            (binding.switcherSixth.layoutParams as ConstraintLayout.LayoutParams).apply {
                bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                topToBottom = binding.levelMiddle.id
                topMargin = pxToDp(4, context).toInt()
            }
        binding.switcherSixth.alpha = 1f
        binding.levelMiddle.layoutParams =
            (binding.levelMiddle.layoutParams as ConstraintLayout.LayoutParams).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            }
        binding.contentContainer.visibility = View.GONE
    }

    /**
     * Runs two animators together. A 200 ms fade brings the C7 switcher from 0 to 1 and the
     * content container from 1 to 0. A 600 ms driver grows the shadow, pushes the content down and
     * slides the middle view sideways.
     */
    private fun playStepAnimation() {
        if (c7Component?.isShown() != true || d21Component?.isShown() != true) {
            Logger2.warn(logPrefix, "guide step animation need c7.shown=true and d21.shown=true.")
            return
        }
        val contentAnimator = ButtonAnimations.createFloatAnimator(
            0f,
            1f,
            200,
            CurveInterpolator()
        ).apply {
            addUpdateListener { animation ->
                binding.switcherSixth.alpha = animation.animatedValue as Float
                binding.contentContainer.alpha = 1f - (animation.animatedValue as Float)
            }
        }
        // Used both as the value range and as the duration in ms, so value divided by 600 is the
        // progress fraction from 0 to 1.
        val guideStepHeight = 600

        val guideStepAnimator = ValueAnimator.ofInt(0, guideStepHeight).apply {
            duration = guideStepHeight.toLong()
            interpolator = CurveInterpolator()
        }
        // Half the width gap between the middle view and the root. With a view 150 wide in a root
        // 400 wide this is -125, which moves the centred view until its left edge meets the root's
        // left edge. At progress f the translation is -125 times f.
        val minRight =
            (binding.levelMiddle.width - binding.root.width.toFloat()) / 2
        // Measured once before starting, and passed to applyLayout at the end so the final frame
        // and the final layout agree.
        val finalTextHeight = measureCrossFadeHeight(binding.switcherSixth, c7Component!!)
        val distance = finalTextHeight + pxToDp(4, context)
        val finalShadowTopMargin = pxToDp(16, context)
        val finalContentTop = pxToDp(86, context)
        // Each frame clones the current constraints. The shadow height goes from 86 to 86 plus
        // distance, the content top margin goes from 16 to 16 plus distance, and these end values
        // equal applyLayout's.
        guideStepAnimator.addUpdateListener { animation ->
            val guideAnimValue = (animation.animatedValue as Int) / guideStepHeight.toFloat()
            val levelTranslationX = minRight * guideAnimValue
            val d21TranslationX = distance * guideAnimValue

            ConstraintSet().also { set ->
                set.clone(binding.root)
                set.constrainHeight(
                    binding.shadowView.id,
                    finalContentTop.toInt() + d21TranslationX.toInt()
                )
                set.setMargin(
                    binding.contentContainer.id,
                    ConstraintSet.TOP,
                    (finalShadowTopMargin + d21TranslationX).toInt()
                )
                set.setMargin(binding.switcherSixth.id, ConstraintSet.BOTTOM, 0)
                set.applyTo(binding.root)
            }
            binding.levelMiddle.translationX = levelTranslationX
            binding.animationView.translationX = levelTranslationX
            // D23 may start once the step animation is nearly complete.
            if (guideAnimValue >= 0.695f) {
                stepAnimationDone = true
                tryPlayD23Animation()
            }
        }
        // The end listener also fires on cancel, so an unlock always lands on applyLayout.
        stepAnimator = AnimatorSet().apply {
            playTogether(contentAnimator, guideStepAnimator)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    applyLayout(finalTextHeight)
                }
            })
            start()
        }
    }

    /**
     * D23 needs guide step 2, the step animation past its threshold and the lottie loaded. Both
     * the animation frames and the load callback call this method, so whichever condition comes
     * last starts playback.
     */
    private fun tryPlayD23Animation() {
        if (d23Component == null || d23Started) return
        if (guideStep == 2 && stepAnimationDone && d23LoadFinished) {
            Logger2.debug(logPrefix) { "doD23Animation" }
            d23Started = true

            binding.animationView.visibility = View.VISIBLE
            binding.animationView.addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    Logger2.debug(logPrefix) { "[d23] lottie onAnimationStart" }
                }

                // The overlay hides itself when the lottie finishes.
                override fun onAnimationEnd(animation: Animator) {
                    binding.animationView.visibility = View.GONE
                    Logger2.debug(logPrefix) { "[d23] lottie onAnimationEnd" }
                }
            })

            binding.animationView.playAnimation()
        }
    }

    /**
     * Sorts components by level. For single-slot levels a later duplicate overwrites an earlier
     * one. D21 and D23 collect every match, and the first shown one is picked later.
     */
    private fun bindComponents(components: List<Component>) {
        var leftTitle: TextComponent? = null
        var leftDesc: TextComponent? = null
        var d2Desc: TextComponent? = null
        var leftIcon: DivComponent? = null
        var rightIcon: DivComponent? = null
        val d21Components = mutableListOf<Component>()
        val d23Components = mutableListOf<Component>()
        c7Component = null
        components.forEach { component ->
            when (component.level) {
                "B1" -> leftTitle = component as? TextComponent
                "C2" -> leftDesc = component as? TextComponent
                "C3" -> d2Desc = component as? TextComponent
                "G1" -> leftIcon = component as? DivComponent
                "G3" -> rightIcon = component as? DivComponent
                "C7" -> c7Component = component as? TextComponent
                "D21" -> d21Components.add(component)
                "D23" -> d23Components.add(component)
            }
        }

        // Each text level maps to a fixed switcher, text style and theme color name. A missing or
        // non-text component hides its switcher.
        bindSwitcherText(
            binding.switcherFirst,
            leftTitle,
            TextStyles.TITLE,
            getColor("couiColorLabelPrimary")
        )
        bindSwitcherText(
            binding.switcherSecond,
            leftDesc,
            TextStyles.SUBTITLE,
            getColor("couiColorLabelSecondary")
        )
        bindSwitcherText(
            binding.switcherThird,
            d2Desc,
            TextStyles.BODY,
            getColor("couiColorLabelSecondary")
        )
        // c7Component is null when C7 is absent from this list, so its switcher is hidden.
        bindSwitcherText(
            binding.switcherSixth,
            c7Component,
            TextStyles.BODY,
            getColor("couiColorLabelSecondary")
        )

        // firstOrNull returns null when no D21 is shown, and that null is passed on to
        // updateDViewComponent.
        d21Component = d21Components.firstOrNull { it.isShown() }
        val d21Size = LevelDView.ComponentInfo(
            height = pxToDp(86, context).toInt(),
            minWidth = pxToDp(72, context).toInt(),
            maxWidth = pxToDp(150, context).toInt(),
            radius = 0
        )
        // Turned off so playD21Animation decides when the lottie starts, after the load and while
        // the window is visible.
        binding.levelMiddle.setLottieAutoStart(false)
        updateDViewComponent(binding.levelMiddle, d21Component, d21Size, visibilityCache = {
            d21LoadFinished = true
            Logger2.debug(logPrefix) { "updateView D21 finished" }
            playD21Animation()
        })

        // The filter requires a LottieComponent whose value is non-empty.
        d23Component =
            d23Components.firstOrNull { it.isShown() && it is LottieComponent && it.value?.isNotEmpty() == true }
        val lottieLoader = LottieLoader(engine, entrance.name, moduleId)
        val d23 = d23Component
        if (d23 != null) {
            // Reload the lottie only when the D23 component changed.
            if (d23.describe() != CompareHelper.getStringTag(binding.animationView, IdRes.componentKeyTag)) {
                // The overlay stays hidden while the new lottie loads. tryPlayD23Animation shows
                // it again when it plays.
                binding.animationView.visibility = View.GONE
                CompareHelper.setStringTag(binding.animationView, IdRes.componentKeyTag, d23.describe())
                // The filter above only admits LottieComponent, so the cast holds; the loader
                // reads its loop setting.
                lottieLoader.loadLottie(binding.animationView, d23 as LottieComponent, {
                    // The load callback is one of the paths that can fire D23, together with the
                    // step animation frames.
                    d23LoadFinished = true
                    tryPlayD23Animation()
                }, null)
            }
        }

        // A null group hides its whole panel.
        bindGroupG1(leftIcon)
        bindGroupG3(rightIcon)
    }

    /**
     * Hides the switcher when the component is null or builds no span. Otherwise the span is bound
     * through updateTextComponent with the given style and color.
     */
    private fun bindSwitcherText(
        switcher: CrossFadeViewSwitcher,
        current: TextComponent?,
        textStyle: Int,
        textColor: Int
    ) {
        if (current == null) {
            switcher.visibility = View.GONE
            return
        }
        val span = ViewStyleUtils.buildTextSpan(current, current.type)
        if (span != null) {
            updateTextComponent(
                switcher,
                span,
                textStyle,
                textColor,
                false
            )
        } else {
            switcher.visibility = View.GONE
            Logger2.info(logPrefix, "[${current.level}] NOT text.")
        }
    }

    /**
     * Predicts the rendered height of the text by building a StaticLayout that copies the
     * TextView's paint, spacing, padding, line breaking, hyphenation, max lines and justification.
     * The animation can then size the layout before the text is laid out.
     */
    private fun measureCrossFadeHeight(
        view: CrossFadeViewSwitcher,
        forText: TextComponent
    ): Int {
        // The switcher's current child must be a MarqueeEffectTextView, or this cast throws
        // ClassCastException.
        val childView = view.currentView as MarqueeEffectTextView
        val textView = childView.textView
        // Root width minus twice the 16 default padding and the switcher's own horizontal padding.
        // With a root 400 wide, a padding value of 16 and 4 on each side of the switcher, the
        // width is 360.
        val maxWidth =
            binding.root.width - pxToDp(16, context).toInt() * 2 - view.paddingLeft - view.paddingRight
        // Measured from the plain string of the value, not from the styled span.
        val textStr = forText.value.toString()
        val layoutBuilder = StaticLayout.Builder
            .obtain(
                textStr,
                0,
                textStr.length,
                textView.paint,
                maxWidth
            )
            .setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR)
            .setLineSpacing(textView.lineSpacingExtra, textView.lineSpacingMultiplier)
            .setIncludePad(textView.includeFontPadding)
            .setBreakStrategy(textView.breakStrategy)
            .setHyphenationFrequency(textView.hyphenationFrequency)
            .setMaxLines(textView.maxLines)
            .setJustificationMode(textView.justificationMode)
        // Uses the TextView's alignment when a layout already exists, and ALIGN_NORMAL before its
        // first layout.
        if (textView.layout != null) {
            layoutBuilder.setAlignment(textView.layout.alignment)
        } else {
            layoutBuilder.setAlignment(Layout.Alignment.ALIGN_NORMAL)
        }
        // Ellipsizing applies only to non-editable text, as in TextView, and is cut at the same
        // width.
        if (textView.ellipsize != null && textView.keyListener == null) {
            layoutBuilder.setEllipsize(textView.ellipsize).setEllipsizedWidth(maxWidth)
        }

        val height = layoutBuilder.build().height
        Logger2.debugScoped(logPrefix, {
            "getCrossFadeViewSwitcherHeight:width = $maxWidth,height = $height,text = $textStr"
        }, "ModularCenterGuide")
        return height
    }

    /**
     * Looks among the children for D2 icons and a C4 text, where the last C4 wins, and takes the
     * first D2 that is shown with a non-empty value.
     */
    private fun bindGroupG1(divComponent: DivComponent?) {
        if (divComponent == null) {
            binding.panelLeft.visibility = View.GONE
            return
        }
        binding.panelLeft.visibility = View.VISIBLE
        var c4: TextComponent? = null
        val d2s = ArrayList<Component>()
        divComponent.children().forEach {
            if (it.level == "D2") {
                d2s.add(it)
            }
            if (it.level == "C4") {
                c4 = it as? TextComponent?
            }
        }
        val d2 = d2s.firstOrNull { d2 ->
            d2.isShown() && d2.value?.isNotEmpty() == true
        }
        bindGroup(
            binding.panelLeft,
            binding.iconLeft,
            binding.levelTop,
            binding.switcherFourth,
            divComponent,
            d2,
            c4,
        )
    }

    /**
     * Same as bindGroupG1 for the right panel, using D4 icons and a C6 text.
     */
    private fun bindGroupG3(divComponent: DivComponent?) {
        if (divComponent == null) {
            binding.panelRight.visibility = View.GONE
            return
        }
        binding.panelRight.visibility = View.VISIBLE
        var c6: TextComponent? = null
        val d4s = ArrayList<Component>()
        divComponent.children().forEach {
            if (it.level == "D4") {
                d4s.add(it)
            }
            if (it.level == "C6") {
                c6 = it as? TextComponent?
            }
        }
        val d4 = d4s.firstOrNull { d4 ->
            d4.isShown() && d4.value?.isNotEmpty() == true
        }
        bindGroup(
            binding.panelRight,
            binding.iconRight,
            binding.levelBottom,
            binding.switcherFifth,
            divComponent,
            d4,
            c6,
        )
    }

    /**
     * Picks one of four arrangements from which of the small icon and the caption are visible.
     * Only the first two give the icon a size and bind it. When neither is visible the panel is
     * hidden and the background is not applied.
     */
    private fun bindGroup(
        panelGroup: ViewGroup,
        bigIcon: ImageView,
        smallIcon: LevelDView,
        simpleViewSwitcher: CrossFadeViewSwitcher,
        divComponent: DivComponent,
        smallIconComponent: Component?,
        simpleTextComponent: TextComponent?,
    ) {
        // Visible only when the component is shown and its value is non-empty.
        val smallIconVisible =
            if ((smallIconComponent?.isShown() == true) && smallIconComponent.value
                    ?.isNotEmpty() == true
            ) true else false
        val simpleTextVisible = if (simpleTextComponent?.isShown() == true) true else false
        val gradientMargin = pxToDp(2, context).toInt()
        var iconWidth: Int? = null
        var iconHeight: Int? = null
        var iconStartTopMargin: Int? = null
        var iconStartBottomMargin: Int? = null
        // With both visible, the icon is 12 by 12 and both views get the 2 margin.
        if (smallIconVisible && simpleTextVisible) {
            smallIcon.visibility = View.VISIBLE
            simpleViewSwitcher.visibility = View.VISIBLE
            (smallIcon.layoutParams as ViewGroup.MarginLayoutParams).marginStart = gradientMargin
            (simpleViewSwitcher.layoutParams as ViewGroup.MarginLayoutParams).also {
                it.marginStart = gradientMargin
                it.marginEnd = gradientMargin
            }
            iconHeight = pxToDp(12, context).toInt()
            iconWidth = pxToDp(12, context).toInt()
        } else if (smallIconVisible) {
            (smallIcon.layoutParams as ViewGroup.MarginLayoutParams).also {
                it.marginStart = 0
                it.marginEnd = 0
            }
            smallIcon.visibility = View.VISIBLE
            simpleViewSwitcher.visibility = View.GONE
            iconWidth = pxToDp(16, context).toInt()
            iconStartTopMargin = pxToDp(10, context).toInt()
            iconStartBottomMargin = pxToDp(36, context).toInt()
        } else if (simpleTextVisible) {
            (simpleViewSwitcher.layoutParams as ViewGroup.MarginLayoutParams).also {
                it.marginStart = gradientMargin
                it.marginEnd = gradientMargin
            }
            smallIcon.visibility = View.GONE
            simpleViewSwitcher.visibility = View.VISIBLE
        } else {
            panelGroup.visibility = View.GONE
            return
        }
        val startSmallIconSize = if (iconHeight != null && iconWidth != null) {
            LevelDView.ComponentInfo(
                width = iconWidth,
                height = iconHeight
            )
        } else if (iconWidth != null && iconStartTopMargin != null && iconStartBottomMargin != null) {
            LevelDView.ComponentInfo(
                height = iconWidth,
                minWidth = iconStartTopMargin,
                maxWidth = iconStartBottomMargin
            )
        } else {
            null
        }
        if (startSmallIconSize != null) {
            updateDViewComponent(
                view = smallIcon,
                data = smallIconComponent,
                componentInfo = startSmallIconSize
            )
        }

        // The caption is bound whenever the component exists. A null span hides the switcher.
        if (simpleTextComponent != null) {
            val span = ViewStyleUtils.buildTextSpan(simpleTextComponent, simpleTextComponent.type)
            if (span != null) {
                updateTextComponent(
                    simpleViewSwitcher,
                    span,
                    TextStyles.CAPTION,
                    getColor("couiColorSecondNeutral"),
                    false
                )
            } else {
                simpleViewSwitcher.visibility = View.GONE
            }
        }

        applyIconBackground(divComponent, bigIcon)
    }

    /**
     * Caches on describe() in the view tag. An unchanged description skips all work, visibility
     * included.
     */
    private fun applyIconBackground(background: DivComponent, imageView: ImageView) {
        if (imageView.tag == background.describe()) {
            return
        }
        imageView.tag = background.describe()

        imageView.visibility = View.VISIBLE
        val url = background.bgImage
        // Without an image URL it tries a gradient, then a non-zero color, and hides the view
        // otherwise. A bgColor of 0 counts as no color.
        if (url.isNullOrEmpty()) {
            if (background.bgGradientDrawable != null) {
                imageView.background = background.bgGradientDrawable
            } else if (background.bgColor != 0) {
                imageView.setBackgroundColor(background.bgColor)
            } else {
                imageView.visibility = View.GONE
            }
        } else {
            ImageUtils.setBackgroundImage(context, engine, imageView, background)
        }
    }
}
