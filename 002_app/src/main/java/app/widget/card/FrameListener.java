/*
 * Callback for bitmaps: a start and end pair for a transition, or a single frame.
 */
package app.widget.card;

import android.graphics.Bitmap;

public interface FrameListener {
    void onTransition(Bitmap bitmapStart, Bitmap bitmapEnd);
    void onFrame(Bitmap bitmap);
}
