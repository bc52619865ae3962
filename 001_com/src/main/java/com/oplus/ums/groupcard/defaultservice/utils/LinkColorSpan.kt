/*
 * Sets only the drawing style of the link; a subclass supplies onClick.
 */
package com.oplus.ums.groupcard.defaultservice.utils

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.TypedValue

/**
 * A link in a text, in the theme's accent colour and without underline.
 */
abstract class LinkColorSpan(private val context: Context) : ClickableSpan() {

    interface LinkClickListener {
        fun onClick()
    }

    override fun updateDrawState(ds: TextPaint) {
        val value = TypedValue()
        // A colour resource leaves its id in resourceId; a literal colour leaves resourceId at 0
        // and the colour in data. Without the attribute, the paint keeps its colour.
        if (context.theme.resolveAttribute(android.R.attr.colorAccent, value, true)) {
            ds.color = if (value.resourceId != 0) context.getColor(value.resourceId) else value.data
        }
        ds.isUnderlineText = false
    }
}
