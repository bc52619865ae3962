package app.card

import android.content.Context
import android.util.TypedValue

/** [dp] density-independent pixels in pixels of [context]'s display. */
fun dipToPx(context: Context, dp: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
