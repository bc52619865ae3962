package app.res

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/** The drawable of the given resource id in this context's theme. */
fun Context.drawable(id: Int): Drawable? = ContextCompat.getDrawable(this, id)
