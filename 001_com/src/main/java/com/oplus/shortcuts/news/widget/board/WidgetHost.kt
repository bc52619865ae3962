package com.oplus.shortcuts.news.widget.board

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/** The activity that a widget's context wraps, or the context itself where it wraps none. */
internal fun request(context: Context): Context {
    var current = context
    while (current !is Activity && current is ContextWrapper) {
        current = current.baseContext ?: break
    }
    return current as? Activity ?: context
}
