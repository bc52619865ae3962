/*
 * Each animator frame lowers the text view's e field by its d field, then invalidates the view so
 * the next draw uses the new value.
 */
package app.groupcard.broadcast

import android.animation.ValueAnimator

import com.garberex.appcompat.tips.COUIMarqueeTextView

class MarqueeAnimatorUpdateListener(
    private val textView: COUIMarqueeTextView
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val TAG = COUIMarqueeTextView.t
        val dp = textView
        // 得到新的起始位置，不断变小
        dp.e = dp.e - textView.d
        textView.invalidate()
    }
}
