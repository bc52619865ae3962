package app.card;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/** Told how a card image load ended: the drawable shown, or a failure. */
public interface ImageLoadCallback {
    default void onLoadFinish(Drawable drawable) {
    }

    default void onLoadFailed() {
    }

    default void onDrawableReady(Drawable drawable) {
    }

    /** The card's parsed tree is ready (0: on load, 1: after an image came). */
    default void onNodeTreeDataUpdated(int stage, LoadResult loadResult) {
    }

    /** The card's texts and icon are read from its page; options is the data they came with. */
    default void onDataParsed(PromptData uData, String options) {
    }

    /** A host-loaded image is decoded; url is the source it was asked for. */
    default void onBitmapReady(Bitmap bitmap, String url) {
    }
}
