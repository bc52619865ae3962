package com.oplus.ule.lite.customview.music

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import app.card.CardEngine
import app.card.ViewStyleUtils
import kotlin.math.abs

/**
 * The music card's pager frame. While the card may be slid through, a sideways drag inside it
 * belongs to the pager, so the host's scrolling parents are asked not to take it; an upright drag
 * is left to them.
 */
class ViewPager2Container @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private var engine: CardEngine? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var startX = 0f
    private var startY = 0f

    fun setEngine(engine: CardEngine) {
        this.engine = engine
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!ViewStyleUtils.isSlidingAbilityEnabled(engine)) return super.onInterceptTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX = ev.x
                startY = ev.y
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = abs(ev.x - startX)
                val dy = abs(ev.y - startY)
                if (dx > touchSlop || dy > touchSlop) {
                    parent?.requestDisallowInterceptTouchEvent(dx > dy)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> parent?.requestDisallowInterceptTouchEvent(false)
        }
        return super.onInterceptTouchEvent(ev)
    }
}
