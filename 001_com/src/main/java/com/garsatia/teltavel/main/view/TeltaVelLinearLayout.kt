/*
 * Lays out a list item made of a title and a card container. It fades them in on request and
 * reports taps as click track events. onFinishInflate builds two 833 ms 0-to-1 animators and a
 * spring on the container's translationY. startItemAnimation hides the title and cards, then
 * starts a chain built from an ItemAnimationBlock that receives this layout. onInterceptTouchEvent
 * only watches each gesture. A quick tap that stays within the touch slop sends an event carrying
 * the service id of the card under the finger, found by hit testing. Otherwise the event carries
 * this layout's serviceId.
 */
package com.garsatia.teltavel.main.view

import android.util.Log
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.iterator
import androidx.recyclerview.widget.RecyclerView
import teltavel.card.WrappedCardView
import com.oplus.pantanal.ums.R
import com.oplus.ums.common.track.TrackUtil
import com.garsatia.teltavel.main.anim.AnimationChain
import com.garsatia.teltavel.main.anim.buildChain
import com.garsatia.teltavel.main.anim.createSpringAnimation
import com.garsatia.teltavel.main.summary.stop
import app.layout.AnimInterpolator
import app.log.AppLogger
import androidx.dynamicanimation.animation.DynamicAnimation as AnimationWrapper
import androidx.dynamicanimation.animation.SpringAnimation as AnimationEffect
import app.ui.ItemAnimationBlock
import kotlin.math.abs

class TeltaVelLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) :
    LinearLayout(context, attrs, DEFAULT_FLAGS) {

    /**
     * Resolved on first use; the ?. calls below treat a missing view as null.
     */
    private val title by lazy {
        this.findViewById<TextView>(R.id.title)
    }
    private val cardContainer by lazy {
        this.findViewById<ViewGroup>(R.id.card_layout)
    }

    /**
     * Set once in onFinishInflate; each stays null if the view it animates is missing.
     */
    var titleAnimator: ValueAnimator? = null
    var cardAnimator: ValueAnimator? = null
    var cardAnimation: AnimationEffect? = null
    var animationChain: AnimationChain? = null
    /**
     * JvmField creates no getter, so the explicit getServiceId below does not clash with it.
     */
    @JvmField
    var serviceId: String? = null
    @JvmField
    var bizType: String? = null

    /**
     * Gesture state: ACTION_DOWN writes it and the later MOVE, UP and CANCEL events of the same
     * gesture read it.
     */
    var downX: Float = 0F
    var downY: Float = 0F
    var downTime: Long = 0L
    /**
     * Null until onFinishInflate runs; the click test then falls back to 10 pixels.
     */
    var touchSlop: Int? = null
    var isClick = false

    companion object {
        private const val DEFAULT_FLAGS = 0
    }

    //ValueAnimator更新回调，同步卡片和标题的透明度
    fun updateCardViewsAlpha(animator: ValueAnimator) {
        // The cast holds because both animators are created with ofFloat.
        setCardViewsAlpha(animator.animatedValue as Float)
    }

    fun updateTitleAlpha(animator: ValueAnimator) {
        title?.alpha = animator.animatedValue as Float
    }

    /**
     * Looks only at the container's direct children. The WrappedCardView case comes first, so such
     * a card fades as a whole even if it is also a ViewGroup.
     */
    private fun setCardViewsAlpha(alpha: Float) {
        cardContainer?.let { container ->
            for (view in container) {
                when (view) {
                    is WrappedCardView -> view.alpha = alpha
                    is ViewGroup -> for (child in view) {
                        child.alpha = alpha
                    }

                    else -> view.alpha = alpha
                }
            }
        }
    }

    /**
     * Returns "" instead of null, so callers always get a string.
     */
    fun getServiceId() = serviceId ?: ""

    fun getBizType() = bizType ?: ""


    fun cancelAnimations() {
        titleAnimator.stop()
        cardAnimator.stop()
        // Resets both to full alpha, so a fade that is cut short never leaves the item hidden or
        // half faded.
        title?.alpha = 1f
        setCardViewsAlpha(1f)
        cardAnimation?.cancel()
        animationChain?.cancel()
        // Dropped after cancel, so a later cancel does nothing to an old chain.
        animationChain = null
    }

    fun startItemAnimation(pos: Int) {
        if (AppLogger.printer.shouldPrint(Log.DEBUG, "TeltaVelLinearLayout", "")) {
            AppLogger.debug("TeltaVelLinearLayout", "startItemAnimation pos: $pos", false, "", false, 1, false, null)
        }
        // When system animations are off, this returns before the alphas are set to 0, so the item
        // stays fully visible.
        if (!ValueAnimator.areAnimatorsEnabled()) {
            if (AppLogger.printer.shouldPrint(Log.WARN, "TeltaVelLinearLayout", "")) {
                AppLogger.warn("TeltaVelLinearLayout", "animator disabled.", false, "", false, 1, false, null)
            }
            return
        }
        // Set to 0 here; the only code in this class that raises them again is the update
        // callbacks above and cancelAnimations.
        title?.alpha = 0f
        setCardViewsAlpha(0f)
        animationChain = buildChain(ItemAnimationBlock(pos, this))
        animationChain?.start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (AppLogger.printer.shouldPrint(Log.DEBUG, "TeltaVelLinearLayout", "")) {
            AppLogger.debug(
                "TeltaVelLinearLayout",
                "onAttachedToWindow, serviceId:$serviceId, bizType:$bizType",
                false, "", false, 1, false, null
            )
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (AppLogger.printer.shouldPrint(Log.DEBUG, "TeltaVelLinearLayout", "")) {
            AppLogger.debug(
                "TeltaVelLinearLayout",
                "onDetachedFromWindow, serviceId:$serviceId, bizType:$bizType",
                false, "", false, 1, false, null
            )
        }
        // A detached item, for example one recycled out of a list, is reset to full alpha, and its
        // running animations are cancelled.
        cancelAnimations()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Built only when the title view exists; it runs from 0 to 1 over 833 ms.
        titleAnimator = title?.run {
            ValueAnimator.ofFloat(0F, 1F)
                .setDuration(833L)
                .apply {
                    interpolator = AnimInterpolator()
                }
        }
        cardAnimator = cardContainer?.run {
            ValueAnimator.ofFloat(0F, 1F)
                .setDuration(833L)
                .apply {
                    interpolator = AnimInterpolator()
                }
        }

        cardAnimation = cardContainer?.run {
            // Read in pixels from resources; it is the distance the spring is built with, along
            // with 0F, on TRANSLATION_Y.
            val translateY = resources.getDimension(R.dimen.ai_flow_item_animator_translate_y)
            createSpringAnimation(
                0.6F,
                0.2F,
                translateY,
                0F,
                AnimationWrapper.TRANSLATION_Y
            )
        }
        // The platform touch slop, scaled for screen density; the click test uses it.
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null) {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Coordinates are relative to this layout, the same space the hit rects below
                    // are moved into.
                    downX = ev.x
                    downY = ev.y
                    downTime = System.currentTimeMillis()
                    isClick = true
                    if (AppLogger.printer.shouldPrint(Log.DEBUG, "TeltaVelLinearLayout", "")) {
                        AppLogger.debug(
                            "TeltaVelLinearLayout",
                            "downX:$downX, downY:$downY, downTime:$downTime",
                            false, "", false, 1, false, null
                        )
                    }
                }

                MotionEvent.ACTION_MOVE -> {
                    val moveTime = System.currentTimeMillis()
                    if (AppLogger.printer.shouldPrint(Log.DEBUG, "TeltaVelLinearLayout", "")) {
                        AppLogger.debug(
                            "TeltaVelLinearLayout",
                            "downX:${ev.x}, downY:${ev.y}, moveTime:$moveTime, touchSlop:$touchSlop",
                            false, "", false, 1, false, null
                        )
                    }
                    //按下超过200ms或移动超过touchSlop则不视为点击
                    if (isClick) {
                        // Example: slop is 8, DOWN at 1000 ms, then a MOVE at 1150 ms with dx 5.
                        // This is still a click. A MOVE at 1250 ms, or one with dx 9, ends it.
                        // Time is only checked when a MOVE arrives, and UP does not check it.
                        if ((moveTime - downTime > 200) || (abs(ev.x - downX) > (touchSlop ?: 10)) || (abs(ev.y - downY) > (touchSlop ?: 10))) {
                            isClick = false
                        }
                    }
                }

                MotionEvent.ACTION_UP -> {
                    if (isClick) {
                        val x = ev.x
                        val y = ev.y
                        if (AppLogger.printer.shouldPrint(Log.DEBUG, "TeltaVelLinearLayout", "")) {
                            AppLogger.debug(
                                "TeltaVelLinearLayout",
                                "reportServiceClick, bizType:$bizType, serviceId:$serviceId",
                                false, "", false, 1, false, null
                            )
                        }
                        // The item's layout position in the list, or -1 when the parent is not a
                        // RecyclerView; the event sends it as text.
                        val position = if (parent is RecyclerView) {
                            (parent as RecyclerView).getChildLayoutPosition(this)
                        } else {
                            -1
                        }
                        //查找点击位置所在的卡片，找不到时使用当前的serviceId
                        var cardServiceId: String? = null
                        val container = cardContainer
                        if (container != null) {
                            // Only the container's first child is checked.
                            when (val childView = container.children.firstOrNull()) {
                                is WrappedCardView -> {
                                    val rect = Rect()
                                    // For a single card, the test uses the container's own hit
                                    // rect, given in its parent's coordinates.
                                    container.getHitRect(rect)
                                    if (rect.contains(x.toInt(), y.toInt())) {
                                        cardServiceId = childView.getServiceId()
                                    }
                                }

                                is ViewGroup -> {
                                    for (child in childView.children.filterIsInstance<WrappedCardView>()) {
                                        val rect = Rect()
                                        child.getHitRect(rect)
                                        // The card's rect is in the group's coordinates; moved
                                        // into this layout's, where ev.x and ev.y are.
                                        offsetDescendantRectToMyCoords(childView, rect)
                                        if (rect.contains(x.toInt(), y.toInt())) {
                                            cardServiceId = child.getServiceId()
                                            // The first card whose rect holds the point wins.
                                            break
                                        }
                                    }
                                }
                            }
                        }
                        // Falls back from the hit card's id, to this layout's serviceId, to "".
                        cardServiceId = cardServiceId ?: serviceId ?: ""
                        if (AppLogger.printer.shouldPrint(Log.DEBUG, "TeltaVelLinearLayout", "")) {
                            AppLogger.debug(
                                "TeltaVelLinearLayout",
                                "reportServiceClick, position:$position, cardServiceId:$cardServiceId",
                                false, "", false, 1, false, null
                            )
                        }
                        // Every value is a string. For example, an item in position 3 with no card
                        // hit sends normal_card_service_id equal to serviceId and position "3".
                        TrackUtil.uploadTrackIO(
                            context,
                            "brief_biz_click", mapOf(
                                "biz_type" to (bizType ?: ""),
                                "normal_card_service_id" to cardServiceId,
                                "level" to "master",
                                "position" to position.toString(),
                                "timestamp" to System.currentTimeMillis().toString()
                            )
                        )
                    } else {
                        if (AppLogger.printer.shouldPrint(Log.DEBUG, "TeltaVelLinearLayout", "")) {
                            AppLogger.debug("TeltaVelLinearLayout", "isClick is false", false, "", false, 1, false, null)
                        }
                    }
                }

                MotionEvent.ACTION_CANCEL -> {
                    // The gesture was taken elsewhere, so a later UP does not report a click.
                    isClick = false
                }

                else -> {
                    if (AppLogger.printer.shouldPrint(Log.DEBUG, "TeltaVelLinearLayout", "")) {
                        AppLogger.debug("TeltaVelLinearLayout", "action:${ev.action}", false, "", false, 1, false, null)
                    }
                }
            }
        }
        // The result of super is always returned, so this layout never takes events from its
        // children by itself.
        return super.onInterceptTouchEvent(ev)
    }
}
