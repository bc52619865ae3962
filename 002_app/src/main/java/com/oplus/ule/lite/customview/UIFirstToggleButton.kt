/*
 * A circular on/off toggle shows its icon in a CircleImageLottieView. It can play a Lottie
 * transition between the two states when the host allows animation. initialize must run before
 * setData, because setData, the image loader and updateBackground all read the engine and
 * animation helper that initialize stores. Both setData and taps go through doAnimation, which
 * compares the wanted state with localRecordState, the state the view last showed or is moving
 * towards. When a transition ends on a state that differs from the latest data's isChecked, a
 * delayed main-thread message runs setData again with the cached data so the view matches it.
 */
package com.oplus.ule.lite.customview

import android.animation.Animator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.animation.CardAnimHelper as AnimationController
import app.card.CardEngine
import app.card.ColorRes
import app.card.DrawableRes
import app.card.ErrorCodes2
import app.card.IdRes
import app.card.Logger2 as Logger
import app.card.ViewStyleUtils
import app.display.CompareHelper
import app.display.LottieUtils
import app.display.OverLayHelper
import app.image.loader.ImageLoader
import app.widget.card.attachTouchListener
import com.airbnb.lottie.LottieAnimationView
import com.oplus.ule.lite.components.ButtonComponent
import com.oplus.ule.lite.components.CircleImageLottieView
import org.json.JSONObject

/**
 * 按钮类（切换按钮）
 */
public class UIFirstToggleButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), Handler.Callback {
    /**
     * Accessing this lateinit before initialize has run throws
     * UninitializedPropertyAccessException, so every data and click path depends on initialize
     * being called first.
     */
    private lateinit var _engine: CardEngine
    /**
     * Holds the newest data from setData. Animation end callbacks and the align message read this
     * field rather than the data they captured, so they always compare against the latest state.
     */
    private lateinit var _buttonData: ButtonComponent
    private lateinit var _commonAnimation: AnimationController
    /**
     * Kept only so the align message can hand it back to setData.
     */
    private lateinit var _clickParams: JSONObject

    /**
     * The last size passed to setData, reused by the click path, loadIcon and the align message.
     */
    private var iconWidth = 0
    private var iconHeight = 0
    /**
     * Passed back to setData on align. In setupClickListener it decides whether the touch listener
     * is attached.
     */
    private var alignEnabled: Boolean = true
    /**
     * The background colour last applied. In animated mode, a colour animation runs only when the
     * new colour differs from this one.
     */
    private var currentColor: Int = 0
    /**
     * Taps flip this value. setData overwrites it with isChecked, except when setData returns
     * early because an animation is playing or the data is unchanged.
     */
    private var localRecordState: Boolean = false
    /**
     * Non-null only when initialize was called with isOverlay true.
     */
    private var aodHelper: OverLayHelper? = null
    private var clickCallback: (() -> Unit)? = null
    private var requestCounter = 0
    /**
     * Created and added as a child during construction, so the icon view exists before any data
     * arrives.
     */
    private val iconView = CircleImageLottieView(context).apply {
        this@UIFirstToggleButton.addView(this)
    }
    /**
     * Bound to the main looper with this object as callback, so MSG_FINAL_ALIGN is handled in
     * handleMessage on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper(), this)
    /**
     * Built on first use, which must come after initialize. The entrance name and instance id are
     * read once at that moment.
     */
    private val imageLoaderLazy: ImageLoader by lazy {
        ImageLoader(
            _engine,
            _engine.cardData.cardEntrance.name,
            _engine.host.instanceId
        )
    }

    /**
     * setData stores the new values first, then returns early if a transition is playing or the
     * data is unchanged. Otherwise it updates the size, the click state and the background, and
     * then either loads a static icon, delegates a text change, or animates to isChecked.
     */
    @Suppress("LongParameterList")
    public fun setData(
        buttonData: ButtonComponent,
        width: Int,
        height: Int,
        clickParams: JSONObject,
        isStatic: Boolean,
        alignEnabled: Boolean
    ) {
        // ids only tag log lines; once the counter reaches the limit every id is 0
        val currentRequestId = if (requestCounter >= 10000) {
            0
        } else {
            // This is a post-increment, so ids run 0, 1, …, 9999; after that the counter stays at
            // 10000.
            requestCounter++
        }
        Logger.debug(TAG, { dataBoundaryLogMessage(currentRequestId) }, TAG)
        Logger.debug(TAG, { setDataLogMessage(currentRequestId, buttonData) }, TAG)
        this._buttonData = buttonData
        this.iconWidth = width
        this.iconHeight = height
        this._clickParams = clickParams
        this.alignEnabled = alignEnabled
        // During a transition only the fields are updated. The transition's end callback compares
        // against _buttonData.isChecked and schedules the align that applies them.
        if (iconView.isAnimating) {
            Logger.debug(TAG, { setDataAnimatingLogMessage(currentRequestId, buttonData) }, TAG)
            return
        }
        // A pending align is dropped because this call is about to apply fresh data anyway.
        if (handler.hasMessages(MSG_FINAL_ALIGN)) {
            handler.removeMessages(MSG_FINAL_ALIGN)
        }
        iconView.isFocusable = !buttonData.contentDescription.isNullOrEmpty()
        iconView.contentDescription = buttonData.contentDescription
        // Returning here leaves localRecordState, the background and the icon untouched.
        if (CompareHelper.isDataUnchanged(this, buttonData, _engine)) {
            Logger.debug(TAG, { sameDataLogMessage(currentRequestId, this, buttonData) }, TAG)
            return
        }
        // Records the description so the next call can detect unchanged data. Taps and the align
        // message clear this tag to force a full pass.
        CompareHelper.setStringTag(this, IdRes.id_component_data, buttonData.describeFull())
        val layoutParams = iconView.layoutParams
        // layoutParams is reassigned only when the size really changes, which avoids a relayout
        // request on every update.
        if (layoutParams.width != width || layoutParams.height != height) {
            layoutParams.width = width
            layoutParams.height = height
            iconView.layoutParams = layoutParams
        }
        // The click listener is re-installed on every changed data set.
        setupClickListener(alignEnabled)
        // The icon is enabled and clickable only if the action manager has a click action for the
        // normalized level key.
        val hasKey = _engine.cardFrontend.actionManager
            .hasClickAction(ViewStyleUtils.normalizeKey(buttonData.level))
        if (hasKey) {
            iconView.isEnabled = true
            iconView.isClickable = true
        } else {
            iconView.isEnabled = false
            iconView.isClickable = false
        }
        aodHelper?.setAodStyle(buttonData.aodModeStyle)
        // Static mode is used when the caller asks for it or when the host cannot start
        // animations.
        val useStatic = isStatic || !_engine.host.canStartAnimation
        updateBackground(buttonData, width, useStatic)
        if (useStatic) {
            loadIcon(buttonData)
        } else if (CompareHelper.isButtonTextChanged(this, buttonData)) {
            _commonAnimation.updateViewNoCallback(iconView, _engine, buttonData)
        } else {
            // In animated mode a disabled button gets no icon change here, yet localRecordState
            // still becomes isChecked.
            if (!buttonData.isDisabled) {
                Logger.debug(TAG, { setDataStateLogMessage(currentRequestId, this, buttonData) }, TAG)
                // For example, if localRecordState is false and isChecked is true, transitionOn
                // plays. If both are equal, the callback runs at once with that state.
                doAnimation(buttonData, buttonData.isChecked, currentRequestId) { isOn ->
                    Logger.debug(TAG, {
                        setDataAnimationEndLogMessage(currentRequestId, this, isOn)
                    }, TAG)
                    // Example: a transition to on ends, but newer data meanwhile says off. An
                    // align is then queued for 1000 ms later, and any setData before then cancels
                    // it.
                    if (isOn != _buttonData.isChecked) {
                        handler.sendEmptyMessageDelayed(MSG_FINAL_ALIGN, MSG_FINAL_ALIGN_DELAY)
                    } else {
                        val iconUrl = if (isOn) {
                            buttonData.iconOnRes
                        } else {
                            buttonData.iconOffRes
                        }
                        // The state agrees with the data, so the final static icon is loaded at
                        // the size captured by this call.
                        getImageLoader().loadImage(iconView, iconUrl, width, height)
                    }
                }
            }
        }
        // This is set after doAnimation, because doAnimation compares the old value against the
        // target state.
        localRecordState = buttonData.isChecked
        Logger.debug(TAG, { setDataCacheLogMessage(currentRequestId, this) }, TAG)
    }

    /**
     * A tap flips the locally recorded state, notifies the callback and animates without waiting
     * for new data. The data later confirms the change, or an align corrects it.
     */
    @Suppress("LongMethod")
    private fun setupClickListener(isClickable: Boolean) {
        iconView.setOnClickListener {
            if (handler.hasMessages(MSG_FINAL_ALIGN)) {
                handler.removeMessages(MSG_FINAL_ALIGN)
            }
            // Uses the same id scheme as setData.
            val currentRequestId = if (requestCounter >= 10000) {
                0
            } else {
                requestCounter++
            }
            Logger.debug(TAG, { onClickLogMessage(currentRequestId, this) }, TAG)
            // The tap flips what the view shows rather than the data's isChecked, so rapid taps
            // alternate on, off, on.
            val nextState = !localRecordState
            // The callback fires before any animation starts. A tap never changes _buttonData
            // itself.
            notifyClickCallback(currentRequestId)
            // Clearing the tag keeps the next setData from being treated as unchanged, even if it
            // carries identical data.
            CompareHelper.setStringTag(this, IdRes.id_component_data, "")
            doAnimation(_buttonData, nextState, currentRequestId) { isOn ->
                Logger.debug(TAG, { animationEndLogMessage(currentRequestId, this, isOn) }, TAG)
                // If the data has not caught up yet, for example it is still off after a tap to
                // on, an align is scheduled for 1000 ms later.
                if (isOn != _buttonData.isChecked) {
                    handler.sendEmptyMessageDelayed(MSG_FINAL_ALIGN, MSG_FINAL_ALIGN_DELAY)
                } else {
                    val iconUrl = if (isOn) {
                        _buttonData.iconOnRes
                    } else {
                        _buttonData.iconOffRes
                    }
                    getImageLoader().loadImage(iconView, iconUrl, iconWidth, iconHeight)
                }
            }
            // This is updated after doAnimation, which compares localRecordState with nextState;
            // setting it first would make the transition be skipped.
            localRecordState = nextState
            Logger.debug(TAG, { clickLocalRecordLogMessage(currentRequestId, this) }, TAG)
        }
        if (isClickable) {
            iconView.attachTouchListener()
        }
    }

    /**
     * When the target state is already recorded, or no transition resource exists for it, the
     * callback runs synchronously and nothing plays.
     */
    private fun doAnimation(
        buttonData: ButtonComponent,
        nextState: Boolean,
        currentRequestId: Int,
        callback: (isOn: Boolean) -> Unit
    ) {
        if (localRecordState == nextState) {
            Logger.debug(TAG, { stateSameLogMessage(currentRequestId, this, nextState) }, TAG)
            callback(nextState)
            return
        }
        Logger.debug(TAG, { doAnimationLogMessage(currentRequestId, this, nextState) }, TAG)
        val transitionUrl = if (nextState) {
            buttonData.transitionOn
        } else {
            buttonData.transitionOff
        }
        if (transitionUrl.isNullOrEmpty()) {
            callback(nextState)
            return
        }
        // Tags the icon view with the resource it is about to play.
        CompareHelper.setStringTag(iconView, IdRes.lottieResTag, transitionUrl)
        Logger.debug(TAG, { lottieResLogMessage(transitionUrl) }, TAG)
        LottieUtils.setLottieViewDefault(
            _engine,
            iconView,
            transitionUrl
        )
        playLottieAnimation(iconView, nextState, currentRequestId, callback, transitionUrl)
    }
    private fun playLottieAnimation(
        iconView: LottieAnimationView,
        nextState: Boolean,
        currentRequestId: Int,
        callback: (isOn: Boolean) -> Unit,
        transitionUrl: String
    ) {
        // Any running transition is cancelled, and existing listeners are removed, so only the new
        // listener is attached for this play.
        if (iconView.isAnimating) {
            Logger.debug(TAG, { cancelAnimationLogMessage() }, TAG)
            iconView.cancelAnimation()
        }
        iconView.removeAllAnimatorListeners()
        // The listener receives the target state, request id, resource, view and callback.
        iconView.addAnimatorListener(
            ToggleAnimationListener(nextState, currentRequestId, transitionUrl, iconView, callback)
        )
        iconView.playAnimation()
    }

    /**
     * initialize must be called before setData. With isOverlay true it also creates a circular
     * overlay helper, whose style setData updates.
     */
    public fun initialize(
        engine: CardEngine,
        commonAnimation: AnimationController,
        isOverlay: Boolean
    ) {
        this._engine = engine
        this._commonAnimation = commonAnimation
        if (isOverlay) {
            aodHelper = OverLayHelper(context, this, engine, TAG).apply {
                setOverlayShape("circle")
            }
        }
    }

    private fun getImageLoader(): ImageLoader {
        return imageLoaderLazy
    }

    public fun setClickCallback(callback: (() -> Unit)?) {
        clickCallback = callback
    }

    /**
     * The log line and the invocation happen only when a callback is set.
     */
    private fun notifyClickCallback(currentRequestId: Int) {
        if (clickCallback != null) {
            Logger.debug(TAG, { callbackLogMessage(currentRequestId) }, TAG)
            clickCallback?.invoke()
        }
    }

    /**
     * A disabled button prefers iconDisableRes and falls back to iconOnRes when that is empty.
     * Otherwise the choice follows isChecked; for example, enabled and unchecked gives iconOffRes.
     */
    private fun loadIcon(buttonData: ButtonComponent) {
        val staticRes = if (buttonData.isDisabled) {
            if (!buttonData.iconDisableRes.isNullOrEmpty()) {
                buttonData.iconDisableRes
            } else {
                buttonData.iconOnRes
            }
        } else if (buttonData.isChecked) {
            buttonData.iconOnRes
        } else {
            buttonData.iconOffRes
        }
        getImageLoader().loadImage(iconView, staticRes, iconWidth, iconHeight)
        // Records the disabled-state description under its own tag, separate from the full data
        // tag.
        CompareHelper.setStringTag(this, IdRes.id_component_data_icon, buttonData.describeDisabled())
    }

    /**
     * An oval with equal width and height taken from iconWidth, filled with one solid colour.
     */
    private fun createCircleDrawable(color: Int, iconWidth: Int): GradientDrawable =
        GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(color)
            setSize(iconWidth, iconWidth)
            useLevel = true
        }

    /**
     * The colour is bgColor, or the day or night default when bgColor is 0. Static mode sets the
     * drawable directly. Animated mode acts only when the colour differs from currentColor.
     */
    private fun updateBackground(
        buttonData: ButtonComponent,
        iconWidth: Int,
        useStatic: Boolean
    ) {
        val defaultColorResId = if (_engine.isNightMode) {
            ColorRes.buttonBackgroundNight
        } else {
            ColorRes.buttonBackground
        }
        val defaultColor = ContextCompat.getColor(context, defaultColorResId)
        var colorApply = defaultColor
        if (buttonData.bgColor != 0) {
            colorApply = buttonData.bgColor
        }
        if (useStatic) {
            currentColor = if (buttonData.bgColor != 0) {
                buttonData.bgColor
            } else {
                defaultColor
            }
            iconView.background = if (buttonData.bgColor != 0) {
                createCircleDrawable(colorApply, iconWidth)
            } else {
                // For example, with bgColor 0 on a "media" or "media2" card, a stock drawable
                // replaces the plain circle; other cards get a circle in the default colour.
                if (_engine.cardData.cardName == "media" ||
                    _engine.cardData.cardName == "media2"
                ) {
                    val defaultImageId = if (_engine.isNightMode) {
                        DrawableRes.mediaButtonBackgroundNight
                    } else {
                        DrawableRes.mediaButtonBackground
                    }
                    ContextCompat.getDrawable(context, defaultImageId)
                } else {
                    createCircleDrawable(colorApply, iconWidth)
                }
            }
        } else {
            // For example, when currentColor is already colorApply, the background is left
            // untouched.
            if (currentColor != colorApply) {
                // This branch does not update currentColor, so the next animated call compares
                // against the old colour again.
                if (buttonData.bgColor == 0 &&
                    (_engine.cardData.cardName == "media" ||
                        _engine.cardData.cardName == "media2")
                ) {
                    val defaultImageId = if (_engine.isNightMode) {
                        DrawableRes.mediaButtonBackgroundNight
                    } else {
                        DrawableRes.mediaButtonBackground
                    }
                    iconView.background = ContextCompat.getDrawable(context, defaultImageId)
                } else {
                    // Animates from the previous colour to the new one, after which currentColor
                    // records the new colour.
                    _commonAnimation.triggerButtonSvgColorAnimWithTint(
                        this,
                        currentColor,
                        colorApply,
                        iconWidth
                    )
                    currentColor = colorApply
                }
            }
        }
    }

    /**
     * Returns true only for MSG_FINAL_ALIGN and leaves all other messages unhandled.
     */
    public override fun handleMessage(msg: Message): Boolean {
        // re-applies the cached data when an animation ended out of sync with it
        if (msg.what == MSG_FINAL_ALIGN) {
            Logger.debug(TAG, { finalAlignLogMessage(this) }, TAG)
            // The align runs only when setData has stored data at least once.
            if (this::_buttonData.isInitialized) {
                // Clearing the tag forces setData past its unchanged-data check. isStatic is
                // passed as false, so the view animates whenever the host allows it.
                CompareHelper.setStringTag(this, IdRes.id_component_data, "")
                setData(_buttonData, iconWidth, iconHeight, _clickParams, false, alignEnabled)
            }
            return true
        }
        return false
    }


    /**
     * Reports the end of an animation once through onAnimationFinished, passing the reverse flag
     * and whether a cancel came first. A cancel only sets the flag; the report still comes from
     * onAnimationEnd.
     */
    internal abstract class BaseAnimationListener(
        private val reverse: Boolean,
        private val index: Int
    ) : Animator.AnimatorListener {
        /**
         * This flag is never reset, so a listener that is played again after a cancel still
         * reports wasCancelled true.
         */
        private var cancelled = false
        public abstract fun onAnimationFinished(isReversed: Boolean, wasCancelled: Boolean)

        public override fun onAnimationStart(animation: Animator) {
            Logger.debug(TAG, { animationStartLogMessage(this) }, TAG)
        }

        public override fun onAnimationEnd(animation: Animator) {
            Logger.debug(TAG, { animationEndLogMessage(this) }, TAG)
            onAnimationFinished(reverse, cancelled)
        }

        public override fun onAnimationCancel(animation: Animator) {
            cancelled = true
        }

        public override fun onAnimationRepeat(animation: Animator) {
        }

        private fun animationStartLogMessage(listener: BaseAnimationListener): String {
            return "[${listener.index}] onAnimationStart"
        }

        private fun animationEndLogMessage(listener: BaseAnimationListener): String {
            return "[${listener.index}] onAnimationEnd isCancel:${listener.cancelled}"
        }
    }

    public companion object {
        private const val TAG = "UIFirstToggleButton"
        private const val MSG_FINAL_ALIGN = 101
        /**
         * The delay in milliseconds before an align message re-runs setData.
         */
        private const val MSG_FINAL_ALIGN_DELAY = 1000L

        /**
         * Every message starts with the request id, so the log lines of one setData or tap can be
         * grouped together.
         */
        private fun dataBoundaryLogMessage(currentRequestId: Int): String {
            return "[$currentRequestId]: >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"
        }

        private fun setDataLogMessage(
            currentRequestId: Int,
            buttonData: ButtonComponent
        ): String {
            return "[$currentRequestId]: setData, new state:${buttonData.isChecked}"
        }

        private fun setDataAnimatingLogMessage(
            currentRequestId: Int,
            buttonData: ButtonComponent
        ): String {
            return "[$currentRequestId]: setData but animating return. $buttonData"
        }

        private fun sameDataLogMessage(
            currentRequestId: Int,
            self: UIFirstToggleButton,
            buttonData: ButtonComponent
        ): String {
            return "[$currentRequestId]: same data; local state:${self.localRecordState}, " +
                "new state:${buttonData.isChecked}"
        }

        private fun setDataStateLogMessage(
            currentRequestId: Int,
            self: UIFirstToggleButton,
            buttonData: ButtonComponent
        ): String {
            return "[$currentRequestId]: setData current state:${self.stateToString(
                buttonData.isChecked
            )}; " +
                "next state:${self.stateToString(!buttonData.isChecked)}; " +
                "local record state:${self.stateToString(self.localRecordState)}."
        }

        private fun setDataAnimationEndLogMessage(
            currentRequestId: Int,
            self: UIFirstToggleButton,
            isOn: Boolean
        ): String {
            // The need-align flag here uses the same condition the end callback uses to decide
            // whether to queue MSG_FINAL_ALIGN.
            return "[$currentRequestId]: setData animation end; " +
                "animation state:${self.stateToString(isOn)}; " +
                "cached state:${self.stateToString(self._buttonData.isChecked)}; " +
                "local record state:${self.stateToString(self.localRecordState)}" +
                ";need align:${isOn != self._buttonData.isChecked}"
        }

        private fun setDataCacheLogMessage(currentRequestId: Int, self: UIFirstToggleButton): String {
            return "[$currentRequestId]: setData set new cache state, is:" +
                "${self.stateToString(self.localRecordState)}."
        }

        private fun onClickLogMessage(currentRequestId: Int, self: UIFirstToggleButton): String {
            return "[$currentRequestId]: onClick cached state:" +
                "${self.stateToString(self._buttonData.isChecked)}; " +
                "local record current state:${self.stateToString(self.localRecordState)}; " +
                "local record next state:${self.stateToString(!self.localRecordState)}"
        }

        private fun animationEndLogMessage(
            currentRequestId: Int,
            self: UIFirstToggleButton,
            isOn: Boolean
        ): String {
            return "[$currentRequestId]: onClick animation end; " +
                "animation state:${self.stateToString(isOn)}; " +
                "cached state:${self.stateToString(self._buttonData.isChecked)}; " +
                "local record state:${self.stateToString(self.localRecordState)}" +
                ";need align:${isOn != self._buttonData.isChecked}"
        }

        private fun clickLocalRecordLogMessage(currentRequestId: Int, self: UIFirstToggleButton): String {
            return "[$currentRequestId] onClick set new local record state:" +
                "${self.stateToString(self.localRecordState)}"
        }

        private fun callbackLogMessage(currentRequestId: Int): String {
            return "[$currentRequestId]: final send event to callback."
        }

        private fun finalAlignLogMessage(self: UIFirstToggleButton): String {
            // Prints requestCounter, which is the next id to be assigned (or 10000 once capped),
            // not the id of any particular request.
            return "[${self.requestCounter}] " +
                "handler process final align pending state:${self._buttonData.isChecked}, " +
                "local state:${self.localRecordState}"
        }

        private fun stateSameLogMessage(
            currentRequestId: Int,
            self: UIFirstToggleButton,
            isOn: Boolean
        ): String {
            return "[$currentRequestId] state same is:${self.stateToString(isOn)}."
        }

        private fun doAnimationLogMessage(
            currentRequestId: Int,
            self: UIFirstToggleButton,
            isOn: Boolean
        ): String {
            return "[$currentRequestId] doAnimation state is:${self.stateToString(isOn)}."
        }

        private fun lottieResLogMessage(transitionUrl: String): String {
            return "set lottie res and play animation; res:$transitionUrl"
        }

        private fun cancelAnimationLogMessage(): String {
            return "cancel animation."
        }

    }
    /**
     * Formats a state as "true" or "false" for the log messages.
     */
    private fun stateToString(state: Boolean): String {
        return state.toString()
    }

}
