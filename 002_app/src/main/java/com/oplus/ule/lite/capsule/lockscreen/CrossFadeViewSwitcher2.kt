package com.oplus.ule.lite.capsule.lockscreen

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * One slot of the lock-screen capsule: it shows one view at a time and switches to another with a
 * cross-fade, or at once when not animated or not shown. Hiding removes the view and collapses the
 * slot.
 */
class CrossFadeViewSwitcher2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var current: View? = null

    fun switchTo(view: View, animate: Boolean) {
        crossFade(view, animate, { _, _ -> }, {})
    }

    /**
     * [beforeSwitch] gets the outgoing view and the incoming one before the swap (not called when
     * nothing is shown); [afterSwitch] runs once the incoming view is fully shown.
     */
    fun crossFade(view: View, animate: Boolean, beforeSwitch: (View, View?) -> Unit, afterSwitch: () -> Unit) {
        val outgoing = current
        visibility = VISIBLE
        if (outgoing === view) {
            view.alpha = 1f
            afterSwitch()
            return
        }
        outgoing?.let { beforeSwitch(it, view) }
        (view.parent as? ViewGroup)?.removeView(view)
        addView(view)
        current = view
        if (animate && outgoing != null && isShown) {
            outgoing.animate().cancel()
            outgoing.animate().alpha(0f).setDuration(DURATION).withEndAction {
                removeView(outgoing)
                outgoing.alpha = 1f
            }.start()
            view.alpha = 0f
            view.animate().alpha(1f).setDuration(DURATION).withEndAction(afterSwitch).start()
        } else {
            outgoing?.let { removeView(it) }
            view.animate().cancel()
            view.alpha = 1f
            afterSwitch()
        }
    }

    fun hide(animate: Boolean) {
        val outgoing = current
        current = null
        if (outgoing == null) {
            visibility = GONE
            return
        }
        if (animate && isShown) {
            outgoing.animate().cancel()
            outgoing.animate().alpha(0f).setDuration(DURATION).withEndAction {
                removeView(outgoing)
                outgoing.alpha = 1f
                if (current == null) {
                    visibility = GONE
                }
            }.start()
        } else {
            removeView(outgoing)
            visibility = GONE
        }
    }

    private companion object {
        const val DURATION = 200L
    }
}
