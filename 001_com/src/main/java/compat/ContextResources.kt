package compat

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/**
 * Resources read through a context.
 */
object ContextResources {
    object DrawableLoader {
        /** The drawable of [resId] in the context's theme, or null where there is none. */
        fun loadDrawable(context: Context, resId: Int): Drawable? = ContextCompat.getDrawable(context, resId)
    }
}
