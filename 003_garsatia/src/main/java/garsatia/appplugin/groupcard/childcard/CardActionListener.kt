package garsatia.appplugin.groupcard.childcard

import android.graphics.Bitmap

/** What a child card view asks of the card it shows: a touch ended on it, or a picture of it. */
interface CardActionListener {
    fun notifyTouch()

    fun takeScreenshot(): Bitmap?
}
