/*
 * Callback that receives an effect bitmap to show, or is told to drop it.
 */
package app.widget.card;

import android.graphics.Bitmap;

public interface EffectListener {

    void setEffectBitmap(Bitmap effectBitmap);

    void clearEffect();
}
