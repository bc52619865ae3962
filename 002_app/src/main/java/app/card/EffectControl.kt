package app.card

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable

/**
 * Keeps a picture of a card taken just before its template switches layout, shown as the host's
 * background while the height animates, so the change fades from the old look to the new one;
 * [GallaVel.hideBackground] drops it.
 */
class EffectControl {
    /** The card's height before the switch; 0 once the switch is done. */
    var snapshotHeight: Int = 0

    /** Draws the host as it stands and shows it as its background; true when a picture was taken. */
    fun takeSnapshot(host: GallaVel): Boolean {
        val width = host.width
        val height = if (snapshotHeight > 0) snapshotHeight else host.height
        if (width <= 0 || height <= 0) return false
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        host.draw(Canvas(bitmap))
        host.background = BitmapDrawable(host.resources, bitmap)
        return true
    }
}
