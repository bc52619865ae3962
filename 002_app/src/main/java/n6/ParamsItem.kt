package n6

import android.graphics.drawable.Drawable

/** One parameter that MultiParamsLayout shows: its text, its loaded image and its text colour. */
data class ParamsItem(val text: String, val image: Drawable, val textColor: Int)
