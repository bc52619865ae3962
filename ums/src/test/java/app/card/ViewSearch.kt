package app.card

import android.view.View
import android.view.ViewGroup

/** The views of [type] in [view]'s tree, [view] and view groups included, in depth-first order. */
internal fun <T : View> findViews(view: View, type: Class<T>): List<T> =
    (if (type.isInstance(view)) listOf(type.cast(view)!!) else emptyList()) +
        (if (view is ViewGroup) (0 until view.childCount).flatMap { findViews(view.getChildAt(it), type) } else emptyList())
