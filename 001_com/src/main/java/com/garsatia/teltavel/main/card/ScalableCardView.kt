/*
 * A card view that, while scalable is true, shrinks to 0.96 scale when pressed and returns to full
 * size on a tap, at press end or on a long press. Each touch event goes to a GestureDispatcher
 * before normal view dispatch. Callbacks registered on attach drive a CardScaleAnimator and are
 * cleared on detach.
 */
package com.garsatia.teltavel.main.card

import android.util.Log
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import teltavel.card.WrappedCardView
import com.garsatia.teltavel.main.anim.CardScaleAnimator
import com.garsatia.teltavel.calendarui.view.GestureDispatcher
import app.log.AppLogger

class ScalableCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WrappedCardView(context, attrs, defStyleAttr) {

    private val gestureDetector by lazy {
        GestureDispatcher(context)
    }

    private val scaleAnim by lazy { CardScaleAnimator(this) }

    //是否缩放
    var scalable = true

    private var longPressed = false

    init {
        // A clickable view claims the down event, so it keeps receiving the rest of the gesture
        // needed for press detection.
        isClickable = true
    }

    /**
     * After a long press, up or cancel is consumed here without reaching the dispatchers or super,
     * so no tap or click follows; other events in that state still pass through.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (scalable) {
            if (longPressed) {
                // 长按等待手指抬起
                when(ev?.action) {
                    MotionEvent.ACTION_UP -> {
                        longPressed = false
                        return true
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        longPressed = false
                        return true
                    }
                }
            }

            ev?.let { gestureDetector.touchDispatcher.dispatch(it) }
            ev?.let { gestureDetector.gestureDetector.value.onTouchEvent(it) }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Each attach adds one callback to each dispatcher, and onDetachedFromWindow empties both
        // lists again.
        if (scalable) {
            // 注册手势监听器
            gestureDetector.touchDispatcher.listeners.add(object : GestureDispatcher.GestureCallback {
                override fun onTap() {
                    // 恢复原大小
                    scaleAnim.restoreScale()
                }

                override fun onPressEnd() {
                    // 恢复原大小
                    scaleAnim.restoreScale()
                }

                override fun onPressStart() {
                    // 缩小动画正在运行，则不重复启动
                    if (scaleAnim.scaleAnimator?.isRunning == true) {
                        if (AppLogger.logConfig.shouldPrint(Log.DEBUG, "CardScaleAnimator", "")) {
                            AppLogger.debug(
                                "CardScaleAnimator", "zoomOutAnim is Running, do not need to start.",
                                false, "", false, 1, false, null
                            )
                        }
                        return
                    }

                    // A finished scaleAnimator is no longer running, so only a shrink in progress
                    // blocks a new one.
                    scaleAnim.apply {
                        // 缩放开始，取消恢复动画
                        restoreAnimator?.cancel()
                        restoreAnimator = null

                        // 尚未缩小到目标值时，启动缩小动画
                        val zoomIn = view.scaleX != 0.96f
                        // From rest at 1.0 the animator runs 1.0 to 0.96 over 250 ms; if a
                        // cancelled restore left the card at 0.98 it runs 0.98 to 0.96; at exactly
                        // 0.96 nothing starts.
                        if (zoomIn) {
                            scaleAnimator = createScaleAnimator(
                                view.scaleX, 0.96f,
                                250L,
                                CardScaleAnimator.FAST_OUT_SLOW_IN
                            ).apply {
                                // 开始缩小动画
                                start()
                            }
                        }
                    }
                }
            })

            gestureDetector.longPressDispatcher.listeners.add(GestureDispatcher.LongPressCallback {
                // The card returns to full size as soon as the long press is recognised, not on
                // release; the flag makes the next up or cancel get swallowed.
                longPressed = true
                scaleAnim.restoreScale()
            })
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        if (scalable) {
            // 清除所有手势监听器
            gestureDetector.longPressDispatcher.listeners.clear()
            gestureDetector.touchDispatcher.listeners.clear()
        }
    }
}
