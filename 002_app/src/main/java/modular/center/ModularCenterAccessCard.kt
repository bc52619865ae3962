/*
 * Builds a card from components keyed by level codes: text levels B1, C1 and C2 fill three text
 * switchers, E4 fills a capsule button, G1 binds a div group, and the first visible D19 and D20
 * components fill two stacked image views. Once both images report loaded, the D19 animated
 * drawable or Lottie plays, and its start callback posts a delayed main-looper message that runs
 * the D20 fade and damped swing. Shared fields (AnimationState load flags, visibilityState,
 * d19Delayed, cardAnimator) gate both animations. Window-visibility and always-on callbacks stop
 * both or reload the D19 image. buildView must run first because binding and animationState are
 * lateinit.
 */
package modular.center

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Animatable2
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import app.card.CurveInterpolator
import app.card.IdRes
import app.card.Logger2
import app.card.TextStyles
import app.card.WindowVisibilityListener
import app.card.GallaVel
import app.card.ViewStyleUtils
import app.display.CompareHelper
import app.ui.base.Alignment
import app.ui.base.ModularBase
import app.ui.base.pxToDp
import app.ui.binding.ModularBinding
import com.airbnb.lottie.LottieAnimationView
import com.oplus.ule.lite.components.ButtonComponent
import com.oplus.ule.lite.components.CircleImageLottieView
import com.oplus.ule.lite.components.Component
import com.oplus.ule.lite.components.DivComponent
import com.oplus.ule.lite.components.TextComponent
import com.oplus.ule.lite.customview.modularview.widget.LevelDView
import java.util.Objects

/**
 * Listens for window visibility and always-on changes and registers itself with the host once,
 * inside the first buildView call.
 */
@Suppress("UnknownNullness")
class ModularCenterAccessCard(context: Context, id: Long, entrance: GallaVel.CardEntrance) : ModularBase(context, id, entrance), WindowVisibilityListener, GallaVel.AlwaysOnListener {
    override fun onAlwaysOnStateChanged(isAlwaysOn: Boolean?) {
        // A null state counts as not always-on.
        applyAlwaysOnState(isAlwaysOn == true)
    }

    override fun onWindowVisibilityChanged(code : Int){
        Logger2.debug(logTag,{"onWindowVisibilityChanged: $code"})
        // Immediate cards skip visibility handling; their play gates treat them as visible
        // regardless of the stored code.
        if(isImmediateCard) {
            return
        }

        // Stored so later image-load callbacks can check it: a load that finishes while the window
        // is hidden does not animate.
        this.visibilityState = code;

        val isVisible : Boolean = (code == View.VISIBLE)

        // VISIBLE reloads the D19 image, which leads to a fresh play; any other code stops both
        // animations and hides D20.
        startOrStopAnimation(isVisible);
    }
    override fun buildView(
        component: List<Component>,
        allComponents: SparseArray<Component>,
    ): View {
        // Inflation and listener registration happen only once, so repeated builds reuse the same
        // binding and do not register twice.
        if (!::binding.isInitialized) {
            binding = ModularBinding.inflate(LayoutInflater.from(context))
            engine.host.addWindowVisibilityListener(this);
            engine.host.addAodListener(this);
        }
        this.allComponents = allComponents
        // Both delays are replaced on every build, so the field defaults of 200 and 367 only apply
        // if these reads never happen.
        componentWidth.also { this.d19Delay = it } //d19延时时长
        animationWidth.also { this.d20Delay = it } //d20延时时长
        this.isImmediateCard = engine.cardFrontend.cardType == "immediate"
        // Snapshot of the host's current visibility, so the play gates have a value before the
        // first visibility callback.
        this.visibilityState = engine.host.windowVisibility;

        Logger2.debug(logTag, { "d19AnimationDelay：${d19Delay};d20AnimationDelay:${d20Delay},isImmediateCard:$isImmediateCard" })
        binding.levelView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        buildLayout(component, allComponents)
        bindRootView(binding.root)
        return binding.root
    }

    override fun getDefaultPadding(): IntArray {
        // Start and end are both 16 converted; the last entry is 16 converted only when no
        // trailing component is shown, otherwise 0.
        val start = 16.pxToDp(context).toInt();

        val end = 16.pxToDp(context).toInt();

        return if (showTrailingComponent()) {
            intArrayOf(start, end, 0, 0)
        } else {
            intArrayOf(start, end, 0, 16.pxToDp(context).toInt())
        }

    }

    override fun getAlignment(): Alignment {
        return Alignment.Center
    }

    override fun buildLayout(component: List<Component>, allComponents: SparseArray<Component>) {
        // Read from the component stored at key 0; when false and the D19/D20 pair has changed,
        // both animations are stopped below.
        canStartAnimation = allComponents[0].isFirstLoad() //更新状态

        allComponents.let { this.allComponents = it }
        Logger2.debugModule(logTag, { "[" + engine.host.cardInfo.cardEntrance + "] updateView,isFirstLoad: " + canStartAnimation }, "ModularCenterAccessCode")
        val d19ComponentList: MutableList<Component> = ArrayList<Component>()
        val d20ComponentList: MutableList<Component> = ArrayList<Component>()
        var viewE4:Component? = null
        var viewG1:DivComponent? = null
        var viewB1:TextComponent? = null;
        var viewC1:TextComponent? = null;
        var viewC2:TextComponent? = null;
        // Components with an empty level or type are logged and skipped, and unknown level codes
        // are ignored. A repeated B1, C1 or C2 overwrites the earlier text.
        for (index in component.indices) {
            val component = component[index]
            val componentCode = component.getLevel()
            val componentType = component.getType()
            if (TextUtils.isEmpty(componentCode)
                || TextUtils.isEmpty(componentType)
            ) {
                Logger2.error(logTag, { "error child =" }, component)
                continue
            }
            when (componentCode) {
                "B1" -> if ("text" == componentType) {
                    (component as? TextComponent)?.also {
                        updateTextComponent(binding.switcherTop, ViewStyleUtils.buildTextSpan(it, componentType)!!, TextStyles.ON_COLOR, getColor("couiColorLabelOnColor"))
                        viewB1 = it;
                    } ?: Logger2.warn(logTag, "Level B1 not text!")
                }

                "C1" -> if ("text" == componentType) {
                    (component as? TextComponent)?.also {
                        updateTextComponent(binding.switcherMiddle, ViewStyleUtils.buildTextSpan(it, componentType)!!, TextStyles.PRIMARY, getColor("couiColorLabelPrimary"))
                        viewC1 = it
                    } ?: Logger2.warn(logTag, "Level C1 not text!")
                }

                "C2" -> if ("text" == componentType) {
                    (component as? TextComponent)?.also {
                        updateTextComponent(binding.switcherBottom, ViewStyleUtils.buildTextSpan(it, componentType)!!, TextStyles.SECONDARY, getColor("couiColorLabelSecondary"))
                        viewC2 = it
                    } ?: Logger2.warn(logTag, "Level C2 not text!")
                }

                "D20" -> d20ComponentList.add(component)
                "D19" -> d19ComponentList.add(component)
                "E4" -> {
                    if ("button" == componentType) {
                        (component as? ButtonComponent)?.also {
                            it.also {
                                // An invisible E4 hides the capsule switcher instead of updating
                                // it.
                                if (it.isVisible()) {
                                    it.setFontSize(12)
                                    it.setIconWidth(20)
                                    it.setIconHeight(20)

                                    val extra = bundleOf(
                                        "EXTRA_KEY_CAPSULE_PADDING_START"
                                                to 9.pxToDp(context).toInt(),
                                        "EXTRA_KEY_CAPSULE_PADDING_END"
                                                to 12.pxToDp(context).toInt(),
                                    )

                                    // Gaps are converted only when exactly three are supplied;
                                    // null or any other count, for example two entries, falls back
                                    // to {0, 2 converted, 0}.
                                    val gaps: IntArray = it.capsuleGaps?.let { orZero ->
                                        if (orZero.size == 3 ) {
                                            intArrayOf(
                                                orZero[0].pxToDp(context).toInt(),
                                                orZero[1].pxToDp(context).toInt(),
                                                orZero[2].pxToDp(context).toInt(),
                                            )
                                        }
                                        else null
                                    } ?: intArrayOf(0, 2.pxToDp(context).toInt(), 0)

                                    extra.putIntArray("EXTRA_KEY_CAPSULE__GAPS", gaps)

                                    extra.putInt("EXTRA_KEY_CAPSULE_TEXT_PADDING_BOTTOM",
                                        it.textPaddingBottom.pxToDp(context).toInt(),
                                    )
                                    binding.switcher.visibility = View.VISIBLE
                                    this.updateESwitcherComponent(binding.switcher, it, arguments = extra)
                                }
                                else{
                                    binding.switcher.visibility = View.GONE
                                }
                            }
                            viewE4 = it
                        } ?: Logger2.warn(logTag, "Level E4 not text!")
                    }
                }
                "G1" -> {
                    viewG1 = component as? DivComponent
                }
            }
        }

        // Of several D20 or D19 entries, only the first visible one is used; with none, the field
        // becomes null and that image's animation steps are skipped.
        val d20 = d20ComponentList.firstOrNull { it.isVisible() };
        val v = 24.pxToDp(context).toInt()
        // D20 is drawn at 24 by 24 converted units, which matches the pivot maths in
        // playD20Animation.
        val components = LevelDView.ComponentInfo(v, 24.pxToDp(context).toInt())
        d20Component = d20;
        val d19 = d19ComponentList.firstOrNull { it.isVisible() };

        d19Component = d19;

        // The margin start is set only when a visible D19 exists; it is not reset when D19 is
        // missing.
        if(d19Component != null){
            val layoutParams = binding.imageView.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.marginStart = componentHeight.pxToDp(context).toInt()
        }

        // AnimationState equality compares only the two resource values. A rebuild with the same
        // pair leaves the block early and keeps the current load flags. A new pair resets D19 to
        // unloaded and marks D20 as already loaded when no visible D20 exists, so D19 never waits
        // for a D20 that will not load.
        run {
            if(!this::animationState.isInitialized) {
                val d19Res = d19Component?.value ?: ""
                val d20Res = d20Component?.value ?: ""
                animationState = AnimationState(d19Res, d20Res,
                    false, d20ComponentList.isEmpty()
                            || d20Component?.isVisible() != true)
            }
            else{
                val d19Res = d19Component?.value ?: ""
                val d20Res = d20Component?.value ?: ""
                val pendingState = AnimationState(d19Res, d20Res,false, d20ComponentList.isEmpty() || d20Component?.isVisible() != true)
                // return@run exits only this block; the bottom margin and view updates below still
                // run.
                if(animationState == pendingState ){
                    return@run
                }
                animationState = pendingState
            }
            Logger2.debug(logTag, {"playAnimation is true" });
            CompareHelper.setStringTag(binding.levelView, IdRes.id_component_data, "");
            CompareHelper.setStringTag(binding.secondLevelView, IdRes.id_component_data, "");

            // When the stored first-load flag is false and the pair has changed, both animations
            // stop and D20 rests hidden and upright.
            if(!canStartAnimation){
                stopD19Animation();
                stopD20Animation();
                this.binding.secondLevelView.alpha = 0F;
                this.binding.secondLevelView.rotation = 0F;
            }
        }

        updateBottomMargin();

        // The start callback keeps D20 fully shown under always-on and transparent otherwise, so
        // the later fade-in starts from zero. The finish callback sets visibility from the load
        // result, marks D20 loaded and tries D19.
        updateDViewComponent(binding.secondLevelView, d20, components,  {
           Logger2.debug(logTag, { "[d20] image update Start" })
            val boolean = engine.host.isAlwaysOnDisplay;
            if(boolean){
                this.binding.secondLevelView.alpha = 1F;
            }
            else {
                this.binding.secondLevelView.alpha = 0F;
            }
        }, { result ->
            Logger2.debug(logTag, { "[d20] image update Finish" })
            this.binding.secondLevelView.visibility = if (result) View.VISIBLE else View.GONE
            animationState.setD20LoadFinished(true)
            playD19Animation();
        })

        // Auto start is off, so Lottie plays only through playD19Animation after its gates pass.
        binding.levelView.setLottieAutoStart(false)

        // Each image's finish marks its own flag and then tries D19; because shouldPlayD19 needs
        // both flags, whichever load finishes second actually starts it.
        updateDViewComponent(binding.levelView, d19, levelDParams, visibilityCache = { result ->
            Logger2.debug(logTag, { "[d19] image update Finish" })
            animationState.setD19LoadFinished(true)
            playD19Animation()
        })

        // Line attributes are set from repeatLimit, marginEnd and the engine's night mode on every
        // build.
        binding.dotLineView.setLineAttrs(repeatLimit.toFloat(), marginEnd, engine.isNightMode)

        // Levels missing from this build hide their views.
        if(viewC1 == null) {
            binding.switcherMiddle.visibility = View.GONE
        }
        if(viewC2 == null){
            binding.switcherBottom.visibility = View.GONE
        }
        if(viewB1 == null){
            binding.switcherTop.visibility = View.GONE
        }
        if(viewE4 == null){
            binding.switcher.visibility = View.GONE
        }

        // G1 is bound only when present and visible; otherwise the group is hidden.
        if(viewG1 == null || !viewG1.isVisible()){
            binding.divGroupView.visibility = View.GONE
        }
        else{
            binding.divGroupView.bind(viewG1, this.controller)
        }
    }

    /**
     * Size parameters for the D19 view, created once by the lazy levelDParams below and reused for
     * every D19 update.
     */
    private fun createLevelDParams(context: Context) = LevelDView.ComponentInfo(
        117.pxToDp(context).toInt(),
        100.pxToDp(context).toInt(),
        8,
        42.pxToDp(context).toInt(),
        100.pxToDp(context).toInt(),
        autoStart = false,
    )

    /**
     * Includes the entrance and card id, so logs from several cards can be told apart.
     */
    private val logTag: String = "ModularCenterAccessCode-" + entrance.name + "-" + id

    private var d19Delay: Int = 200

    private var d20Delay: Int = 367

    /**
     * Set on each build to the first visible D20; null makes stopD20Animation return and
     * shouldPlayD20 fail.
     */
    private var d20Component: Component? = null

    /**
     * Set on each build to the first visible D19; null makes stopD19Animation and showD19Image
     * return early.
     */
    private var d19Component: Component? = null

    private val levelDParams by lazy { createLevelDParams(context) }

    /**
     * Created on the first buildLayout; later builds replace it only when the resource pair
     * changes.
     */
    private lateinit var animationState: AnimationState

    /**
     * Holds the most recent D20 set, so shouldPlayD20 can refuse to start while one is running and
     * stopD20Animation can cancel it.
     */
    private var cardAnimator: AnimatorSet? = null

    /**
     * GONE until buildView takes the host's snapshot.
     */
    private var visibilityState: Int = View.GONE;

    /**
     * Caches the last unconverted textSize that was applied; the margin is rewritten only when
     * textSize differs from it, starting with 42.
     */
    private var d20BottomMargin = 42;

    private var isImmediateCard = false;

    /**
     * True while a delayed MSG_D19 is pending; it blocks shouldPlayD19 until the handler or a stop
     * call clears it.
     */
    private var d19Delayed: Boolean = false

    private lateinit var binding: ModularBinding

    /**
     * Runs on the main looper, so delayed D19 and D20 plays touch views on the UI thread.
     */
    private val handler: AccessHandler = AccessHandler(this)

    private fun onCardLoaded() {
        Logger2.debug(logTag, { "[d19] load finish" })
        // Reached only from showD19Image, after the D19 image has been reloaded.
        animationState.setD19LoadFinished(true)

        // Status-bar cards delay D19 by d19Delay milliseconds through MSG_D19; the flag keeps
        // other triggers from playing early. Other entrances try to play at once.
        if (engine.host.cardInfo.cardEntrance == GallaVel.CardEntrance.StatusBar) {
            Logger2.debug(logTag, { "[d19] delay begin" })
            d19Delayed = true
            handler.sendEmptyMessageDelayed(AccessHandler.MSG_D19, d19Delay.toLong())
        } else {
            Logger2.debug(logTag, { "[d19] no delay" })
            playD19Animation()
        }
    }

    /**
     * The margin is written only when textSize changed, so repeated builds do not reassign layout
     * params.
     */
    private fun updateBottomMargin(){
        val textSize = textSize;
        if(d20BottomMargin != textSize){
            this.d20BottomMargin = textSize;
            Logger2.debug(logTag, { "d20BottomMarginToD19: $d20BottomMargin" })
            val layoutParams = this.binding.secondLevelView.layoutParams as ConstraintLayout.LayoutParams;
            // The cached value stays unconverted; only the applied margin is converted.
            layoutParams.bottomMargin = textSize.pxToDp(context).toInt()
            this.binding.secondLevelView.setLayoutParams(layoutParams)
        }
    }

    /**
     * Entering always-on stops both animations and leaves D20 fully shown and upright; leaving
     * hides D20 until its next fade-in. Both paths reload D19, but shouldPlayD19 refuses while the
     * host reports always-on display.
     */
    fun applyAlwaysOnState(state: Boolean) {
        Logger2.debug(logTag, { "onAlwaysOnStateChanged:${state}" })

        if(state){
            this.stopD19Animation();
            this.stopD20Animation();
            this.binding.secondLevelView.alpha = 1F;
            this.binding.secondLevelView.rotation = 0F;
        }
        else{
            this.binding.secondLevelView.alpha = 0F;
        }
        this.showD19Image();
    }

    /**
     * Both images must be loaded, the card visible or immediate, no status-bar delay pending and
     * no always-on display; any one failing condition skips this attempt.
     */
    private fun shouldPlayD19(): Boolean{
        return animationState.isD19LoadFinished()
                && this.animationState.isD20LoadFinished()
                && (this.visibilityState == View.VISIBLE || this.isImmediateCard)
                && !d19Delayed
                && !engine.host.isAlwaysOnDisplay
    }

    /**
     * Also needs a D20 component and no running cardAnimator, so a second MSG_D20 cannot restart a
     * swing in progress.
     */
    private fun shouldPlayD20(): Boolean{
        return animationState.isD20LoadFinished()
                && !engine.host.isAlwaysOnDisplay
                && (this.visibilityState == View.VISIBLE || this.isImmediateCard)
                && d20Component != null
                && (cardAnimator == null || !cardAnimator!!.isRunning());
    }

    /**
     * True reloads D19 rather than resuming it, so playback restarts from the freshly loaded
     * image.
     */
    private fun startOrStopAnimation(startAnim: Boolean) {
        Logger2.debug(logTag, { "startOrStopAnimation: $startAnim" })
        if (!startAnim) {
            stopD19Animation();
            stopD20Animation();
            this.binding.secondLevelView.rotation = 0F;
            this.binding.secondLevelView.alpha = 0F;
        } else {
            this.showD19Image();
        }
    }

    /**
     * Returns when there is no D19. For a non-IMAGE type or a view that is not a
     * CircleImageLottieView, only a pending delay is cancelled and any Lottie view is stopped.
     */
    private fun stopD19Animation() {
        Logger2.debug(logTag, { "stopD19Animation" })
        if(d19Component == null){
            return;
        }

        val view = binding.levelView.getCurrentView();
        if(binding.levelView.componentType != LevelDView.ComponentType.IMAGE
                || view !is CircleImageLottieView){
            if(handler.hasMessages(AccessHandler.MSG_D19)) {
                handler.removeMessages(AccessHandler.MSG_D19)
                d19Delayed = false;
            }
            if(view is CircleImageLottieView){
                view.cancelAnimation()
            }
            return;
        }
        val drawable = view.drawable;

        // Either a running drawable is stopped or a pending delay is removed, never both; the
        // drawable is then cleared, so showD19Image must reload it.
        if (drawable is AnimatedImageDrawable && drawable.isRunning) {
            Logger2.debug(logTag, { "[d19] stop animation for d19 is already running" })
            drawable.stop();
        }
        else if(handler.hasMessages(AccessHandler.MSG_D19)) {
            handler.removeMessages(AccessHandler.MSG_D19)
            d19Delayed = false;
        }
        view.setImageDrawable(null);
    }

    private fun stopD20Animation(){
        Logger2.debug(logTag, { "stopD20Animation" })
        if(d20Component == null){
            return
        }

        // A running set is cancelled, or else a pending MSG_D20 is removed; if neither exists,
        // nothing is done.
        if(cardAnimator != null && cardAnimator!!.isRunning){
            cardAnimator?.cancel()
            Logger2.debug(logTag, { "[d20] animation is running and cancelled" })
        }else if(handler.hasMessages(AccessHandler.MSG_D20)){
            handler.removeMessages(AccessHandler.MSG_D20);
            Logger2.debug(logTag, { "[d20] animation is delayed and stopped" })
        }
        else{
            Logger2.debug(logTag, { "[d20] animation is ended and stopped" })
        }
    }

    private fun showD19Image() {
        // Without a D19 component there is nothing to reload and nothing plays.
        val d19Component = d19Component ?: return

        val levelDView = binding.levelView

        levelDView.setLottieAutoStart(false)
        // Marking D19 unloaded blocks playD19Animation until this reload finishes.
        animationState.setD19LoadFinished(false)
        CompareHelper.setStringTag(levelDView, IdRes.id_component_data, "");

        // Completion goes through onCardLoaded rather than straight to playD19Animation, so the
        // status-bar delay applies.
        updateDViewComponent(levelDView, d19Component, levelDParams, visibilityCache = { result ->
            onCardLoaded()
        })
    }

    /**
     * Only an IMAGE type holding an AnimatedImageDrawable, or a LOTTIE type, starts anything; for
     * any other type no start callback fires and D20 is never scheduled.
     */
    fun playD19Animation() {
        if (!shouldPlayD19()) {
            Logger2.debug(logTag, { "playD19Animation should not play" })
            return
        }

        Logger2.debug(logTag, { "playD19Animation start" })
        //d19 -start
        val binding = binding;
        val view = binding.levelView;
        val currentView = view.getCurrentView();

        var isCircleImageLottieView = currentView is CircleImageLottieView;

        val componentType = binding.levelView.componentType;
        if (componentType == LevelDView.ComponentType.IMAGE && isCircleImageLottieView) {
            val drawable = (currentView as CircleImageLottieView).drawable;
            if (drawable is AnimatedImageDrawable) {
                // A drawable that is already running is left alone, and no new D20 message is
                // posted for it.
                if(!drawable.isRunning){
                    drawable.registerAnimationCallback(this.imageCallback)
                    drawable.start()
                }
            }
        }

        if (componentType == LevelDView.ComponentType.LOTTIE && isCircleImageLottieView) {
            val lottieView: LottieAnimationView = currentView as CircleImageLottieView
            lottieView.addAnimatorListener(this.lottieListener)
            lottieView.playAnimation();
        }
    }

    /**
     * D20 is chained to D19: the image's start posts MSG_D20 after d20Delay milliseconds, while
     * its end only logs.
     */
    private val imageCallback = object: Animatable2.AnimationCallback() {
        override fun onAnimationEnd(drawable: Drawable?) {
            Logger2.debug(logTag, { "[d19] image onAnimationEnd" })
        }

        override fun onAnimationStart(drawable: Drawable?) {
            Logger2.debug(logTag, { "[d19] image onAnimationStart" })
            handler.sendEmptyMessageDelayed(AccessHandler.MSG_D20, d20Delay.toLong())
        }
    }

    /**
     * Same chaining for Lottie: the animation start posts MSG_D20 after d20Delay milliseconds.
     */
    private val lottieListener = object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            Logger2.debug(logTag, { "[d19] lottie onAnimationEnd" })
        }

        override fun onAnimationStart(animation: Animator) {
            Logger2.debug(logTag, { "[d19] lottie onAnimationStart" })
            handler.sendEmptyMessageDelayed(AccessHandler.MSG_D20, d20Delay.toLong())
        }
    }

    fun playD20Animation() {
        //d20 -start
        val pictureD20 = binding.secondLevelView;
        // The view is read before the gate, but nothing is changed unless the gate passes.
        if (!shouldPlayD20()) {
            Logger2.debug(logTag, { "not shouldPlayD20Animation" })
            return
        }

        Logger2.debug(logTag, { "playD20Animator" })
        pictureD20.alpha = 0F;
        pictureD20.rotation = 4F;
        // Pivot is half the 24-unit width across and 24 plus 23, that is 47 converted units, down,
        // so the 24-unit-tall image swings about a point below its bottom edge.
        pictureD20.pivotX = 24.pxToDp(context) / 2
        pictureD20.pivotY = (24 + 23).pxToDp(context)

        // The 500 ms fade runs alongside the swing.
        val alphaUp = ObjectAnimator.ofFloat(pictureD20, "alpha", 0F, 1F)
            .apply{
                this.interpolator = ModularCenterAccessCard.interpolator
                this.duration = 500
            }

        // The swing goes 4 to -4 to 3 to -1 to 0 degrees over 183 + 200 + 150 + 67 = 600 ms, so
        // the whole set ends after 600 ms.
        var rotation = AnimatorSet().apply {
            playSequentially(createRotation(pictureD20, 4F, -4F, 183),
                createRotation(pictureD20, -4F, 3F, 200),
                createRotation(pictureD20, 3F, -1F, 150),
                createRotation(pictureD20, -1F, 0F, 67))

            this.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    Logger2.debug(logTag, { "[d20] Animation started" });
                }

                override fun onAnimationEnd(animation: Animator) {
                    Logger2.debug(logTag, { "[d20] Animation ended" });
                    // Forces the rest angle when the swing ends.
                    pictureD20.rotation = 0F;
                }
            })
        }

        // Stored in cardAnimator before start, so the gate and stop code see the set that is now
        // running.
        AnimatorSet().apply {
                playTogether(
                    alphaUp,
                    rotation
                )
            }.apply { cardAnimator = this }.start();
    }

    /**
     * Animates the view's rotation property from one angle to another with the shared
     * interpolator.
     */
    private fun createRotation(view: View, from: Float, to: Float, duration: Long): Animator{
        return ObjectAnimator.ofFloat(view, "rotation", from, to)
            .apply{
                this.interpolator = ModularCenterAccessCard.interpolator
                this.duration = duration
            };
    }

    /**
     * Holds a strong reference to the card, and its messages are what turn the two delays into
     * plays.
     */
    private class AccessHandler(card: ModularCenterAccessCard) : Handler(Looper.getMainLooper()  ) {
        private val card: ModularCenterAccessCard

        init {
            this.card = card
        }

        override fun handleMessage(msg: Message) {
            if (msg.what == AccessHandler.Companion.MSG_D19) {
                // Cleared before the play call so the d19Delayed gate passes for this message.
                this.card.d19Delayed = false;
                this.card.playD19Animation();
            }
            if (msg.what == AccessHandler.Companion.MSG_D20) {
                this.card.playD20Animation();
            }
        }

        companion object {
            const val MSG_D19 = 1001
            const val MSG_D20 = 1002
        }
    }

    /**
     * Pairs the current D19/D20 resource values with mutable load flags. Equality and hashCode use
     * only the resource values, so a rebuild can detect an unchanged pair while keeping its
     * progress.
     */
    private class AnimationState(private val d19ImageRes: String,
                                 private val d20ImageRes: String,
                                 private var d19LoadFinished: Boolean,
                                 private var d20LoadFinished: Boolean){

        fun isD19LoadFinished(): Boolean{
            return this.d19LoadFinished;
        }
        fun isD20LoadFinished(): Boolean{
            return this.d20LoadFinished;
        }
        fun setD19LoadFinished(finished: Boolean){
            this.d19LoadFinished = finished;
        }
        fun setD20LoadFinished(finished: Boolean){
            this.d20LoadFinished = finished;
        }

        override fun equals(other: Any?): Boolean {
            if (other == null || other !is AnimationState) {
                return false
            }

            val animationState = other as AnimationState;
            return animationState.d19ImageRes == this.d19ImageRes
                    && animationState.d20ImageRes == this.d20ImageRes
        }

        override fun hashCode(): Int {
            return Objects.hash(this.d19ImageRes, this.d20ImageRes)
        }

        override fun toString(): String {
            return "AnimationState(d19ImageRes=${this.d19ImageRes}, d20ImageRes" +
                    "=${this.d20ImageRes}, d19LoadFinish=${this.d19LoadFinished}, d20LoadFinish" +
                    "=${this.d20LoadFinished})"
        }
    }

    companion object {
        /**
         * A single CurveInterpolator shared by every card's fade and rotation animators.
         */
        private val interpolator = CurveInterpolator(0.33F, 0F, 0.67F, 0F)
    }
}
