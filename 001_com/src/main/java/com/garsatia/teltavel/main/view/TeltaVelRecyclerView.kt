/*
 * A COUIRecyclerView with a fixed size. It can be made to intercept every touch event, and it
 * ignores focus requests from marquee TextViews.
 */
package com.garsatia.teltavel.main.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.COUIRecyclerView

class TeltaVelRecyclerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) :
        COUIRecyclerView(context, attrs, defStyleAttr) {

    var disableDispatchTouchEvent = false

    init {
        // Tells RecyclerView that adapter changes do not change its own size, so it can skip a
        // full re-layout for them.
        setHasFixedSize(true)
    }

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        // While the flag is true, every event is intercepted, so children get ACTION_CANCEL and no
        // further touch events.
        return disableDispatchTouchEvent || super.onInterceptTouchEvent(event)
    }

    override fun requestChildFocus(child: View?, focused: View?) {
        // A marquee TextView taking focus does not make the list scroll toward it.
        if (focused is TextView && focused.ellipsize == TextUtils.TruncateAt.MARQUEE) {
            return
        }
        super.requestChildFocus(child, focused)
    }
}
