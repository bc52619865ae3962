/*
 * A card view that shrinks slightly while pressed and returns to full size on release, unless the
 * press starts on a clickable child. On ACTION_DOWN, dispatchTouchEvent decides whether scaling
 * applies. It then passes each event to the CardGestureDetector's touch listener list and
 * long-press detector before the normal dispatch. The listeners added in onAttachedToWindow drive
 * CardScaleAnimator, and onDetachedFromWindow clears them. After a long press, the closing UP or
 * CANCEL is replaced by a CANCEL.
 */
package com.oplus.shortcuts.news.widget.loading

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_CANCEL
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_UP
import android.view.View
import android.view.ViewGroup
import com.garberex.appcompat.cardview.COUICardView
import indicator.updateIndicator

open class ScalableCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : COUICardView(context, attrs, defStyleAttr) {

    private val scaleAnim: CardScaleAnimator by lazy { CardScaleAnimator(this) }
    private val gestureDetector: CardGestureDetector by lazy { CardGestureDetector(context) }

    var scaleEnabled: Boolean = true
    var longPressed: Boolean = false

    init {
        setupCard()
    }

    /**
     * Whether [view] or one of its children is visible, contains the point ([x], [y])
     * given in the parent's coordinates and is clickable or long-clickable.
     */
    private fun hitTest(view: View, x: Int, y: Int): Boolean {
        if (view.visibility != View.VISIBLE) return false
        val rect = Rect()
        view.getHitRect(rect)
        if (!rect.contains(x, y)) return false
        if (view is ViewGroup) {
            // getHitRect is in the parent's coordinates, so the point is shifted into this view's
            // space before its children are tested. For example, a child with left 20 and a touch
            // at x 50 gives x 30.
            val localX = x - rect.left
            val localY = y - rect.top
            for (index in 0 until view.childCount) {
                val child = view.getChildAt(index)
                if (child != null && hitTest(child, localX, localY)) return true
            }
        }
        // The view itself counts as a hit only when no child matched and it is clickable or
        // long-clickable.
        return view.isClickable || view.isLongClickable
    }

    final override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // After a long press the closing UP or CANCEL reaches super only as a CANCEL, so the
        // gesture detector never sees it and the card's own click handling does not fire.
        if (longPressed && (ev?.action == ACTION_CANCEL || ev?.action == ACTION_UP)) {
            longPressed = false
            if (ev != null) {
                // A copy is changed to CANCEL so the caller's event stays untouched. The copy is
                // recycled after dispatch.
                val cancel = MotionEvent.obtain(ev)
                cancel.action = ACTION_CANCEL
                super.dispatchTouchEvent(cancel)
                cancel.recycle()
            }
            return true
        }

        when (ev?.action) {
            ACTION_DOWN -> {
                val x = ev.x.toInt()
                val y = ev.y.toInt()

                // Scaling is turned off for this gesture when the down point hits any clickable
                // child. For example, pressing a button inside the card leaves the card at its
                // size.
                scaleEnabled = !childCount
                    .let { count ->
                        (0 until count).any { index ->
                            getChildAt(index)?.let { hitTest(it, x, y) } == true
                        }
                    }
            }

            ACTION_UP, ACTION_CANCEL -> {
                scaleEnabled = true
            }
        }
        // The touch listeners and long-press detector see the event before super, so scale and
        // long-press state are updated before the children react.
        ev?.let { gestureDetector.touchListenerList.dispatch(it) }
        ev?.let { gestureDetector.longPressDetector.onTouchEvent(it) }
        return super.dispatchTouchEvent(ev)
    }

    open fun setupCard() {
        isClickable = true
        setCardRoundCornerRadius(resources.getDimension(com.oplus.pantanal.ums.R.dimen.dp_20))
    }

    final override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val touchListener = object : CardGestureDetector.TouchListener {
            override fun onTouchDown() {
                if (!scaleEnabled) return
                scaleAnim.zoomOut()
            }

            override fun onTouchUp() {
                if (!scaleEnabled) return
                scaleAnim.restoreScale()
            }

            override fun onTouchCancel() {
                if (!scaleEnabled) return
                scaleAnim.restoreScale()
            }
        }

        gestureDetector.touchListenerList.listeners.add(touchListener)

        val longPressListener = object : CardGestureDetector.LongPressListener {
            // Setting longPressed makes the next UP or CANCEL take the branch at the top of
            // dispatchTouchEvent.
            override fun onLongPress() {
                longPressed = true
                scaleAnim.restoreScale()
            }
        }
        gestureDetector.longPressListenerList.listeners.add(longPressListener)
    }

    final override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        gestureDetector.run {
            // Both lists are emptied on detach, so a later attach does not register duplicate
            // listeners.
            longPressListenerList.listeners.clear()
            touchListenerList.listeners.clear()
        }
    }

    final override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        super.onLayout(changed, left, top, right, bottom)
        updateIndicator(1, 0, 0, 0)
    }
}
