/*
 * Animation player view that mirrors itself horizontally in right-to-left layouts and passes only
 * touches near its leading edge to the player's own touch handling.
 */
package com.garsatia.teltavel.main.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.tencent.qgame.animplayer.AnimView

class IPAnimView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null
) : AnimView(context, attr, 0) {
    init {
        // mirror horizontally in right-to-left layouts
        scaleX = if (context.resources?.configuration?.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            -1f
        } else {
            1f
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // only touches within the leading 110dp are handled
        event?.run {
            // The 110dp limit is converted to pixels with the display density and rounded, so
            // density 3 gives 330 px; touches farther out, or a null event, return false and are
            // not consumed.
            if (x <= Math.round(110f * context.resources.displayMetrics.density))
                return super.onTouchEvent(event)
            return false
        } ?: return false
    }
}
