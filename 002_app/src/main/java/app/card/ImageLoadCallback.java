package app.card;

import android.graphics.drawable.Drawable;

/** Told how a card image load ended: the drawable shown, or a failure. */
public interface ImageLoadCallback {
    void onLoadFinish(Drawable drawable);

    void onLoadFailed();

    void onDrawableReady(Drawable drawable);
}
