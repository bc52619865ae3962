package com.oplus.shortcuts.news.utils

import android.util.TypedValue
import android.view.View
import android.widget.TextView

object TextSizeUtils {
    @JvmStatic
    fun setAdaptiveTextSize(view: View, textView: TextView?, maxSize: Float) {
        if (textView == null) {
            return
        }
        val configuration = view.resources.configuration
        val scaleFactor = configuration.fontScale
        // Scales a 14 base size by the user's font scale, e.g. fontScale 1.3 gives 18.2.
        val textSize = 14f * scaleFactor
        // Above the cap, the size is set in dp so further font scaling cannot enlarge it;
        // otherwise the already-scaled value is applied as dp.
        if (textSize > maxSize){
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, maxSize)
        } else{
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
        }
    }
}
